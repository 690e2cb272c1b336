/*
 * Runs the main screen: a title bar with a login/logout text and a settings button, a bottom tab
 * bar, and one fragment container. Tab choices, sign-in results and back presses all swap what
 * that container shows. The showSignUp methods record the starting screen in mLoginScreen and hand
 * the sign-in to DashboardPresenter. The presenter reports back through the result methods, which
 * store credentials in SignInSharedPref and reload the recorded screen. Google sign-in results
 * arrive in onActivityResult and go to the presenter; other results go to the Microsoft client's
 * redirect handler when that client exists. A Uri given to uploadFileToYouTube waits until a
 * YouTube sign-in succeeds and is then opened in YouTubeMainActivity.
 */
package com.alnorex.sphere3.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.InsertFilesToDatabaseCallback;
import com.alnorex.sphere3.camera.constant.CameraConstant;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.fragment.CameraListFragment;
import com.alnorex.sphere3.fragment.EditAccountFragment;
import com.alnorex.sphere3.fragment.HelpDialogFragment;
import com.alnorex.sphere3.fragment.LibraryFragment;
import com.alnorex.sphere3.fragment.ManageDriveFragment;
import com.alnorex.sphere3.fragment.SettingsFragment;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftAuthenticationManager;
import com.alnorex.sphere3.mvx.DashboardPageMVX;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.DashboardPresenter;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;
import com.alnorex.sphere3.youtubeupload.YouTubeMainActivity;
import com.alnorex.sphere3.youtubeupload.callback.YouTubeFileUploadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class DashboardActivity extends CoreBaseActivity implements DashboardPageMVX.View, DashboardController,
        BottomNavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, InsertFilesToDatabaseCallback,YouTubeFileUploadCallback {

    public static final String TAG = DashboardActivity.class.getSimpleName();
    /**
     * Intent extra key; onCreate reads its value once, and every CameraListFragment built here
     * receives it.
     */
    public static final String EXTRA_CURRENT_AP_MODE_CAMERA_SSID = "extra_current_ap_mode_camera_ssid";
    /**
     * Name of the screen a sign-in started from. The showSignUp methods set it and the result
     * callbacks compare it against "LibraryFragment", "CameraListFragment" and
     * "libraryFragment_cancel_request".
     */
    private String mLoginScreen;
    private BottomNavigationView mBottomTabs;
    private TextView mLoginLogout;
    private PopupWindow mPopupWindow;
    private TextView mLoginOrLogoutTextView;
    /**
     * Last fragment chosen by a tab; an unknown item id reloads whatever this still holds.
     */
    private Fragment mMainFragment;
    private DashboardPresenter mDashboardPresenter;
    private String mCurrentApModeCameraSSID;
    private Button mSettingsBtn;
    private Button mSearchBtn;
    private RelativeLayout mTitleBarLayout;
   /**
    * Set by uploadFileToYouTube and read only when a YouTube sign-in succeeds.
    */
   private Uri  mFileToUploadYouTube;

   /**
    * Read once in getReferences; supplies the settings button initial and the settings layout's
    * profile fields.
    */
   private UserCredentials mUserCredentials;
    private SignInSharedPref mSignInSharedPref;
    private View mSettingsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coreApplication().startPreLoad();
        setContentView(R.layout.page_dashboard);

        // Fetched before getReferences, which reads these preferences to label the buttons.
        mSignInSharedPref = SignInSharedPref.instance(
                getApplicationContext());

        // Created before any click or result callback can reach the presenter.
        this.mDashboardPresenter = new DashboardPresenter(this, this);

        // Read before getReferences, because that method passes the SSID to the first
        // CameraListFragment.
        Intent intent = this.getIntent();
        if (intent != null) {
            this.mCurrentApModeCameraSSID = intent.getStringExtra(EXTRA_CURRENT_AP_MODE_CAMERA_SSID);
        }

        this.getReferences();

        // All three checks must pass, so getGDriveLibrarySignedIn() is known non-null before
        // getEmail is called on it.
        if (mSignInSharedPref.isSignedIn() && mSignInSharedPref.getGDriveLibrarySignedIn() != null &&
                mSignInSharedPref.isGDriveSignedIn()) {
            new GsuiteLogin(this.getApplicationContext()).checkSignedIn(mSignInSharedPref.getGDriveLibrarySignedIn().getEmail());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getReferences() {
        // Sets an app-wide flag shared through AppConstant, on every creation of this activity.
        AppConstant.GRIDTOLISTORIENTATION = AppConstant.HORIZONTAL_LIST;
        this.mBottomTabs = findViewById(R.id.bottom_navigation_view);
        mBottomTabs.setOnNavigationItemSelectedListener(this);
        mBottomTabs.setItemIconTintList(null); // Supposed to use the drawables color
        mLoginOrLogoutTextView = findViewById(R.id.dashboard_login_or_logout_textView);
        mTitleBarLayout = findViewById(R.id.layout_top);
        mTitleBarLayout.setVisibility(View.VISIBLE);
        mLoginOrLogoutTextView.setOnClickListener((v) -> {
            this.mDashboardPresenter.loginOrLogout();
        });
        // The camera list is always the first screen shown.
        CameraListFragment fragment = new CameraListFragment();
        fragment.setData(this, this.mCurrentApModeCameraSSID);
        loadFragment(fragment);

        mSettingsBtn = findViewById(R.id.btn_settings);
        // Without preferences this returns before the settings button gets its text, click
        // listener and login status.
        if (this.mSignInSharedPref == null) {
            return;
        }

        // SMART_SDC_650_SPEC 机型：设置按钮上不显示账号信息
        mUserCredentials = this.mSignInSharedPref.getCurrentlySignedInCredentials();
        if (CameraConstant.SMART_SDC_650_SPEC){
            mSettingsBtn.setText("");
        }else {
            // Shows the upper-cased first character of the stored e-mail; an address starting with
            // "k" shows "K".
            if (this.mUserCredentials != null) {
                mSettingsBtn.setText(this.mUserCredentials.getEmail().substring(0, 1).toUpperCase());
            } else {
                mSettingsBtn.setText(this.getString(R.string.guest_user_first_letter));
            }
        }
        TextView str_select=findViewById(R.id.btn_select);

        mSettingsBtn.setSelected(false);
        mSettingsBtn.setOnClickListener(this);
        setLoginStatus();
    }

    /**
     * When the user is neither signed in nor has skipped the account, the text is left unchanged.
     */
    public void setLoginStatus() {
        if (this.mSignInSharedPref.isSignedIn()) {
            this.mLoginOrLogoutTextView.setText(this.getString(R.string.logout_text));

        } else if (this.mSignInSharedPref.isSkippedAccount()) {
            this.mLoginOrLogoutTextView.setText(this.getString(R.string.login_text));
        }
    }
    public void setTitleBarVisibilty(boolean show){
        if (show){
            mTitleBarLayout.setVisibility(View.VISIBLE);
        }
        else{
            // GONE also frees the title bar's space in the layout, unlike INVISIBLE.
            mTitleBarLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Each tab builds a new fragment, so state from an earlier visit to that tab is not kept.
        switch (menuItem.getItemId()) {

            case R.id.account_tab:
                mMainFragment = new SettingsFragment();
                break;
            case R.id.camera_tab:
                CameraListFragment cameraListFragment = new CameraListFragment();
                cameraListFragment.setData(this, this.mCurrentApModeCameraSSID);
                mMainFragment = cameraListFragment;
                break;
            case R.id.library_tab:
                LibraryFragment libraryFragment = new LibraryFragment();
                libraryFragment.setData(this,false,null,null,-1,this);
                mMainFragment = libraryFragment;
                break;
        }

        // If the first item ever chosen has an unknown id, mMainFragment is null, loadFragment
        // returns false and the item is not shown as selected.
        return loadFragment(mMainFragment);
    }

    /**
     * A YouTube sign-in result returns early, so the Microsoft redirect handler never sees it. A
     * Google sign-in result has no early return, which is why it is excluded by hand below, along
     * with 101.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstant.GSUITE_SIGN_IN) {
            mDashboardPresenter.signUpWithLibraryGmail(data);
        }
        if (requestCode == AppConstant.GSUITE_SIGN_IN_FOR_YOUTUBE) {
            mDashboardPresenter.signUpWithLibraryYouTube(data);
            return;
        }


        if (requestCode != 101 &&
                MicrosoftAuthenticationManager.getInstance().getPublicClient() != null &&
                requestCode != AppConstant.GSUITE_SIGN_IN) {
            MicrosoftAuthenticationManager.getInstance().getPublicClient().handleInteractiveRequestRedirect(requestCode, resultCode, data);
        }

    }

    /**
     * Replaces the container's fragment and returns true; null leaves the screen as it is and
     * returns false.
     */
    private boolean loadFragment(Fragment fragment) {


        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();

            return true;
        }
        return false;
    }

    /**
     * Same setup as the library tab, but leaves mMainFragment untouched.
     */
    private void showLibraryFragment() {
        LibraryFragment fragment = new LibraryFragment();
        fragment.setData(this,false,null,null,-1, this);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public void showSignUpWithGmailOption(String mLoginScreen) {
        // Stored even when offline, so the result callbacks and finishedInsertingFiles still know
        // the starting screen.
        this.mLoginScreen = mLoginScreen;
        if (!NetworkHelper.isNetworkAvailable(this.getApplicationContext())) {

            NetworkAlert.showNoInternetAlert(this);
        } else {
            mDashboardPresenter.showSignUpWithGmailOption();
            Log.d(TAG, "showSignUpWithGmailOption: executed");
        }
    }

    public void showSignUpWithYouTube(String mLoginScreen) {
        // Same rule as showSignUpWithGmailOption: the starting screen is recorded before the
        // network check.
        this.mLoginScreen = mLoginScreen;
        if (!NetworkHelper.isNetworkAvailable(this.getApplicationContext())) {

            NetworkAlert.showNoInternetAlert(this);
        } else {
            mDashboardPresenter.showSignUpWithYouTubeOption();
            Log.d(TAG, "showSignUpWithGmailOption: executed");
        }
    }

    public void showSignUpWithMicrosoftOption(String mLoginScreen) {
        // Same rule as showSignUpWithGmailOption: the starting screen is recorded before the
        // network check.
        this.mLoginScreen = mLoginScreen;
        if (!NetworkHelper.isNetworkAvailable(this.getApplicationContext())) {

            NetworkAlert.showNoInternetAlert(this);
        } else {
            mDashboardPresenter.showSignUpWithMicrosoftOption();
            Log.d(TAG, "showSignUpWithMicrosoftOption: executed");
        }
    }

    @Override
    public void signUpWithLibraryGmailResult(GoogleSignInAccount googleSignInAccount) {
        if (googleSignInAccount != null) {
            UserCredentials userCredentials = new UserCredentials(googleSignInAccount.getDisplayName()
                    , googleSignInAccount.getEmail(), null,
                    "gmailLogin",null);

            this.mSignInSharedPref.setGdriveLibrarySignedIn(userCredentials);
            // When the presenter reports the folder, onSuccessOfAVerFolderCreation shows the
            // library again, whatever mLoginScreen holds.
            this.mDashboardPresenter.createAverFolderInGDrive(userCredentials);
            if (this.mLoginScreen.equals("LibraryFragment")) {
                // Sets the current library drive only when it is unset or differs from
                // "gmailLogin".
                if (CoreApplication.getsCurrentLibraryDrive()==null||!CoreApplication.getsCurrentLibraryDrive().equals("gmailLogin")){
                    CoreApplication.setCurrentLibraryDrive("gmailLogin");
                }
                showLibraryFragment();
            }
            Log.d(TAG, "Gmail account details = " + googleSignInAccount.getEmail());
        } else {
            // A cancel from the library clears the upload drive and returns to the library. Any
            // other failure resets the default drive to "localLogin" and reloads the starting
            // screen.
            if(!mLoginScreen.equals("libraryFragment_cancel_request")) {
                SignInSharedPref.instance(this).setDefaultDrive("localLogin");
                if (this.mLoginScreen.equals("LibraryFragment")) {
                    this.showLibraryFragment();
                }
                if (this.mLoginScreen.equals("CameraListFragment")) {
                    CameraListFragment fragment = new CameraListFragment();
                    fragment.setData(this, this.mCurrentApModeCameraSSID);
                    loadFragment(fragment);
                }
            }else {
                mSignInSharedPref.setUploadSignInDrive(null);
                this.showLibraryFragment();
            }
            // Both failure branches clear the current library drive and show the error toast.
            CoreApplication.setCurrentLibraryDrive(null);
            Toast.makeText(this, this.getString(R.string.sign_up_error_message), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Gmail account details = " + this.getString(R.string.sign_up_error_message));
        }
    }

    @Override
    public void signUpWithLibraryYouTubeResult(GoogleSignInAccount googleSignInAccount) {

        if (googleSignInAccount != null) {
            UserCredentials userCredentials = new UserCredentials(googleSignInAccount.getDisplayName()
                    , googleSignInAccount.getEmail(), null,
                    "gmailLogin",null);

            // A YouTube sign-in is stored as the Drive library account too, with the same
            // "gmailLogin" type as the Gmail path.
            this.mSignInSharedPref.setGdriveLibrarySignedIn(userCredentials);
            // With no queued file, a successful sign-in opens nothing.
            if (mFileToUploadYouTube != null) {
                Intent intent = new Intent(this, YouTubeMainActivity.class);
                intent.setData(mFileToUploadYouTube);
                startActivity(intent);
            }

        }
        else{
            // A failed or cancelled sign-in only shows the error toast; the user may upload again.
            Toast.makeText(this, this.getString(R.string.sign_up_error_message), Toast.LENGTH_SHORT).show();
            CoreApplication.setCurrentLibraryDrive(null);
        }

    }

    @Override
    public void signUpWithMicrosoftResult(String result) {
        if (result != null) {

            Toast.makeText(this, String.format(this.getString(R.string.sign_up_message), result),
                    Toast.LENGTH_SHORT).show();

            // The part before "@" becomes the user name; "name@domain" gives "name".
            String first = result.substring(0, result.indexOf("@"));

            UserCredentials userCredentials = new UserCredentials(first
                    , result, null,
                    "microsoftLogin",null);
            this.mSignInSharedPref.setOneDriveLibrarySignedIn(userCredentials);

            // Only the camera list is reloaded here; other starting screens stay as they are.
            if (this.mLoginScreen.equals("CameraListFragment")) {
                CameraListFragment fragment = new CameraListFragment();
                fragment.setData(this, this.mCurrentApModeCameraSSID);
                loadFragment(fragment);
            }
            Log.d(TAG, "Microsoft account details = " + result);
        } else {
            // A failed attempt starts the Microsoft sign-in again with the same starting screen,
            // or shows the no-network alert.
            this.showSignUpWithMicrosoftOption(mLoginScreen);
            Toast.makeText(this, this.getString(R.string.sign_up_error_message), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Microsoft account details = " + this.getString(R.string.sign_up_error_message));
        }
    }

    @Override
    public void onSuccessOfAVerFolderCreation(String folderId) {

        // Shows the library after folder creation, whichever screen the login started from.
        showLibraryFragment();
        Log.d(TAG, "onSuccessOfAVerFolderCreation folderid: " + folderId);
    }

    @Override
    public void finishedInsertingFiles() {
        // show the screen the login was started from
        if (this.mLoginScreen.equals("CameraListFragment")) {
            CameraListFragment fragment = new CameraListFragment();
            fragment.setData(this, this.mCurrentApModeCameraSSID);
            loadFragment(fragment);
        } else if (this.mLoginScreen.equals("LibraryFragment")) {
            this.showLibraryFragment();
        }
    }

    @Override
    public void onClick(View v) {

        // Only the settings button has a case; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.btn_settings:
                // For this model the button opens a fixed web page in WebViewPdfActivity; for
                // others it shows a help dialog that cannot be dismissed by tapping outside or
                // back.
                if (CameraConstant.SMART_SDC_650_SPEC) {
                    Intent intent = new Intent(DashboardActivity.this, WebViewPdfActivity.class);
                    intent.putExtra("extra_url", "https://support.example/docs/redirect/?product=doccamera650");
                    startActivity(intent);
                } else {
                    HelpDialogFragment mHelpDialogFragment = new HelpDialogFragment();
                    mHelpDialogFragment.show(this.getSupportFragmentManager(),
                            "fragment_dialog_display");
                    mHelpDialogFragment.setCancelable(false);
                }
                break;
        }
    }

    /**
     * Fills a settings view from mUserCredentials, or with guest texts when there are none, and
     * routes its three click targets to onClick.
     */
    private void initSettingsLayout(View settingsLayout) {
        TextView profileNameTextview = settingsLayout.findViewById(R.id.txt_profile_name);
        this.mLoginLogout = settingsLayout.findViewById(R.id.txt_logout_login);
        // mLoginLogout is assigned just above, and setPopupLoginStatus writes to it.
        this.setPopupLoginStatus();
        TextView profileInitialTextview = settingsLayout.findViewById(R.id.txt_profile_initial);

        if(this.mUserCredentials != null) {
            if(this.mUserCredentials.getUserName() != null) {
                profileNameTextview.setText(this.mUserCredentials.getUserName());
            } else {
                profileNameTextview.setText("");
            }

            profileInitialTextview.setText(this.mUserCredentials.getEmail().substring(0, 1).toUpperCase());

        } else {
            // A guest always sees the login text, overriding whatever setPopupLoginStatus wrote.
            this.mLoginLogout.setText(this.getString(R.string.login_text));
            profileInitialTextview.setText(this.getString(R.string.guest_user_first_letter));
            profileNameTextview.setText(this.getString(R.string.guest_user));
        }

        Button btnManageAccount = settingsLayout.findViewById(R.id.btn_manage_acc);
        LinearLayout helpLayout = settingsLayout.findViewById(R.id.layout_help);
        LinearLayout logoutLayout = settingsLayout.findViewById(R.id.layout_log_out);

        btnManageAccount.setOnClickListener(this);

        helpLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
    }

    /**
     * Needs mLoginLogout to be set first, as initSettingsLayout does.
     */
    public void setPopupLoginStatus() {
        if (this.mSignInSharedPref.isSignedIn()) {
            this.mLoginLogout.setText(this.getString(R.string.logout_text));
        } else if (this.mSignInSharedPref.isSkippedAccount()) {
            this.mLoginLogout.setText(this.getString(R.string.login_text));
        }
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // With no fragment shown, back is ignored and the camera access point stays connected.
        if (currentFragment == null) {
            return;
        }
        // Every back press that reaches here disconnects the camera's Wi-Fi access point before
        // choosing what to show.
        this.coreApplication().disconnectWifiAp();
        // Matches by exact class name, ignoring case, so subclasses of these fragments fall to the
        // last branch.
        if (currentFragment.getClass().getName().equalsIgnoreCase(EditAccountFragment.class.getName())) {
            // The account-editing and drive-management screens go back to settings rather than
            // leaving.
            Fragment fragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else if (currentFragment.getClass().getName().equalsIgnoreCase(ManageDriveFragment.class.getName())) {
            Fragment fragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else if (currentFragment.getClass().getName().equalsIgnoreCase(LibraryFragment.class.getName())) {
            // The library fragment must implement Listener, or this cast throws; a true answer
            // lets the default back handling run.
            Listener listener = (Listener)currentFragment;
            if (listener.onBackBtnPressed()){
                super.onBackPressed();
            }else{
                listener.onBackBtnPressed();
            }
        }
        else {
            // None of the transactions in this class add to the back stack.
            super.onBackPressed();
        }
    }

    @Override
    public void uploadFileToYouTube(Uri file) {
        // Only queues the file; signUpWithLibraryYouTubeResult launches the upload after a
        // successful sign-in.
        mFileToUploadYouTube = file;
    }

    /**
     * Lets the shown fragment take part in back handling; returning true allows the activity's
     * default back behaviour.
     */
    public interface Listener {
        boolean onBackBtnPressed();
    }
}
