/*
 * Runs the sign-up screen, where a user enters a username, email and password, or signs up through
 * Google, Microsoft or as a guest. Text watchers store each field's text and clear that field's
 * validity flag on every edit. Leaving the username or email field, or hiding the keyboard after
 * an edit, asks SignUpPresenter to validate it, and every password keystroke is validated at once.
 * The result callbacks set the three isValid flags, and isLocalAccountValidationSuccess becomes
 * true only when all three hold. Only then does the create button save the account and move on to
 * the tour or the dashboard. The Google, Microsoft and guest paths store credentials in shared
 * preferences and add a user row to AVerDatabase when none exists.
 */
package com.alnorex.sphere3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.microsoft.MicrosoftAuthenticationManager;
import com.alnorex.sphere3.mvx.SignUpPageMVX;
import com.alnorex.sphere3.pref.AVerTouchSharedPref;
import com.alnorex.sphere3.pref.AccountSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.SignUpPresenter;
import com.alnorex.sphere3.util.PasswordStrengthChecker;
import com.alnorex.sphere3.util.PasswordVerificationUtil;
import com.alnorex.sphere3.widget.CustomEditText;
import com.alnorex.sphere3.widget.RoundedHorizontalProgressBar;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;

public class SignUpActivity extends AppCompatActivity implements SignUpPageMVX.View, CustomEditText.KeyboardListener {

    public static final String TAG = SignUpActivity.class.getSimpleName();

    private LinearLayout mPasswordLinearLayout;
    private CustomEditText mUserNameEditText;
    private CustomEditText mEmailEditText;
    private CustomEditText mPasswordEditText;
    private TextView mSignUpUserNameErrorTextView;
    private TextView mSignUpEmailErrorTextView;
    private TextView mPasswordIndicatorTextView;
    private TextView mPasswordStrengthTextView;
    private TextView mPasswordInstructionsTextView;
    private String mUsername;
    private String mEmail;
    private String mPassword;
    /**
     * True while the username field shows its red error state, so that the next keystroke resets
     * the styling once rather than on every change.
     */
    private boolean isUserNameValidationError;
    private boolean isEmailValidationError;
    private boolean isShowPasswordClicked;
    /**
     * The three isValid flags are set to true only by the presenter result callbacks, and any edit
     * to the matching field sets them back to false.
     */
    private boolean isValidEmail;
    private boolean isValidPassword;
    private boolean isValidUsername;
    /**
     * Set to false on the first non-empty password and never set back to true by this class.
     */
    private boolean isPasswordEmpty = true;
    /**
     * Set by an edit to any of the three fields and never cleared here, so after the first edit
     * every keyboard hide on username or email triggers validation again.
     */
    private boolean isTextChanged;
    private RoundedHorizontalProgressBar mPasswordStrengthIndicator;
    private Button mCreateAccountBtn;
    /**
     * This flag, not the button's look, decides whether a create click does anything, because the
     * enable and disable helpers only restyle the button.
     */
    private boolean isLocalAccountValidationSuccess;
    private boolean mComingFromOnBoarding;
    private AccountSharedPref mAccountSharedPref;
    private SignInSharedPref mSignInSharedPref;
    private SignUpPresenter mSignUpPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // getStringExtra returns null when the extra is absent, hence the null check first, and
        // the flag is true only when the extra equals the literal "fromOnboarding".
        if(getIntent().getStringExtra("fromOnboarding") != null){
            mComingFromOnBoarding = getIntent().getStringExtra("fromOnboarding").equals("fromOnboarding");
        }

        // The activity implements SignUpPageMVX.View, whose result methods below handle the
        // validation and sign-up outcomes.
        mSignUpPresenter = new SignUpPresenter(this,this);
        ConstraintLayout signUpActivityLayout = findViewById(R.id.sign_up_activity_layout);
        mPasswordLinearLayout = findViewById(R.id.layout_password);
        mUserNameEditText = findViewById(R.id.sign_up_username_text);
        mEmailEditText = findViewById(R.id.sign_up_email_text);
        mPasswordEditText = findViewById(R.id.sign_up_password_text);
        // With these registrations onKeyboardStateChanged fires for all three fields, and it can
        // run in addition to the focus listeners set further down.
        mUserNameEditText.setOnKeyboardListener(this);
        mEmailEditText.setOnKeyboardListener(this);
        mPasswordEditText.setOnKeyboardListener(this);
        mSignUpUserNameErrorTextView = findViewById(R.id.sign_up_username_error_text);
        mSignUpEmailErrorTextView = findViewById(R.id.sign_up_email_error_text);
        mPasswordIndicatorTextView = findViewById(R.id.sign_up_password_indicator);
        mPasswordInstructionsTextView = findViewById(R.id.sign_up_password_instruction_text);
        mPasswordStrengthTextView = findViewById(R.id.sign_up_password_strength_text);
        TextView loginTextView = findViewById(R.id.login_text_view);
        // The string resource holds markup, which Html.fromHtml renders as styled text.
        loginTextView.setText(Html.fromHtml(getString(R.string.sign_up_login_text)));
        TextView skipAccount = findViewById(R.id.sign_up_skip_account);
        mCreateAccountBtn = findViewById(R.id.create_account_button);
        ImageView backChevron = findViewById(R.id.back_chevron);
        mPasswordStrengthIndicator = findViewById(R.id.password_strength_indicator);
        mSignInSharedPref = SignInSharedPref.instance(getApplicationContext());
        mAccountSharedPref = AccountSharedPref.instance(getApplicationContext());

        backChevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before leaving so that the soft input does not stay open over
                // the previous screen.
                hideSoftKeyBoard();
                onBackPressed();
            }
        });

        mUserNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (isUserNameValidationError) {
                    mUserNameEditText.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
                    isUserNameValidationError = false;
                    mSignUpUserNameErrorTextView.setVisibility(View.GONE);
                }
                // Any edit drops the earlier result, so the username must pass validation again
                // before the create button will act.
                mUsername = charSequence.toString();
                isTextChanged = true;
                isValidUsername = false;
                isLocalAccountValidationSuccess = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (isEmailValidationError) {
                    mEmailEditText.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
                    isEmailValidationError = false;
                    mSignUpEmailErrorTextView.setVisibility(View.GONE);
                }
                // Like the username watcher, an edit forces email validation to run again before a
                // create click can succeed.
                mEmail = charSequence.toString();
                isTextChanged = true;
                isValidEmail = false;
                isLocalAccountValidationSuccess = false;

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The strength views appear on the first change and stay visible even after the
                // field is cleared again.
                mPasswordStrengthIndicator.setVisibility(View.VISIBLE);
                mPasswordInstructionsTextView.setVisibility(View.VISIBLE);
                mPasswordStrengthTextView.setVisibility(View.VISIBLE);
                mPassword = charSequence.toString();
                isTextChanged = true;
                isValidPassword = false;
                if (!mPassword.isEmpty() && isPasswordEmpty) {
                    isPasswordEmpty = false;
                }

                // An empty password is not sent to the presenter. The bar is reset to 0 instead,
                // and isValidPassword stays false, so the create click does nothing.
                if (!mPassword.isEmpty()) {
                    mSignUpPresenter.validatePassword(mPassword);
                } else {
                    mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, 0);
                    mPasswordStrengthIndicator.setProgress(0);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // mUsername is still null if the field was never typed into, and that null is what gets
        // passed to the presenter.
        mUserNameEditText.setOnFocusChangeListener((v2, hasFocus) -> {
            if(!hasFocus){
                mSignUpPresenter.validateUserName(mUsername);
            }
        });

        // The same applies to mEmail, which is null until the email field has been edited.
        mEmailEditText.setOnFocusChangeListener((v2, hasFocus) -> {
            if(!hasFocus){
                mSignUpPresenter.validateEmail(mEmail);
            }
        });

        mPasswordIndicatorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the password uses the visible-password variation alone, and hiding it
                // sets the text class together with the password variation, so the text is masked
                // again.
                if (!isShowPasswordClicked) {
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isShowPasswordClicked = true;
                    mPasswordIndicatorTextView.setText(getString(R.string.password_hide_text));
                    mPasswordIndicatorTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_hide, 0, 0, 0);

                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isShowPasswordClicked = false;
                    mPasswordIndicatorTextView.setText(getString(R.string.password_show_text));
                    mPasswordIndicatorTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_show, 0, 0, 0);
                }
                // Moves the cursor to the end of the text after the input type changes.
                mPasswordEditText.setSelection(mPasswordEditText.length());
            }
        });

        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LoginActivity is started without finishing this activity, so pressing back
                // returns to sign-up.
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
            }
        });

        mCreateAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are stripped of all whitespace and lowercased only for the
                // containment check. For example "Bob Smith" becomes "bobsmith", and password
                // "xxBOBSMITHxx" becomes "xxbobsmithxx", which contains it.
                String password = Objects.requireNonNull(mPasswordEditText.getText()).toString().replaceAll("\\s+","").trim().toLowerCase();
                String userName = Objects.requireNonNull(mUserNameEditText.getText()).toString().replaceAll("\\s+","").trim().toLowerCase();
                if(!userName.isEmpty() && !password.isEmpty()){
                    // When the utility reports that the password contains the username, the click
                    // ends here without saving.
                    if (PasswordVerificationUtil.isPasswordContainsUsername(SignUpActivity.this, userName, password)) {
                        return;
                    }
                    if (isLocalAccountValidationSuccess) {
                        // The saved credentials use the raw mUsername, mEmail and mPassword, not
                        // the normalized copies above, and saving is requested before navigating
                        // away.
                        mSignUpPresenter.saveNewAccountDetails(new UserCredentials(mUsername,mEmail, mPassword,"localLogin", null));
                        showDashboardScreen();
                        Toast.makeText(SignUpActivity.this, R.string.account_created, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        skipAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guest sign-up goes through the presenter, and skipAccountResult below performs
                // the guest database work and the navigation.
                mSignUpPresenter.skipAccount(true);
            }
        });
    }

    /**
     * A null message means the username is valid. A non-null message is error text, which is shown
     * under the field along with a red background.
     */
    @Override
    public void userNameValidationResult(String userNameMessage) {
        if (userNameMessage != null) {
            isLocalAccountValidationSuccess = false;
            disableCreateAccountButton();
            isValidUsername = false;
            mUserNameEditText.setBackground(getResources().getDrawable(R.drawable.rectangle_red_background));
            isUserNameValidationError = true;
            mSignUpUserNameErrorTextView.setText(userNameMessage);
            mSignUpUserNameErrorTextView.setVisibility(View.VISIBLE);
        } else {
            isValidUsername = true;
            // Each of the three result callbacks repeats this all-flags check, so whichever
            // validation passes last is the one that enables account creation.
            if (isValidEmail && isValidPassword) {
                enabledCreateAccountButton();
                isLocalAccountValidationSuccess = true;
            }
        }
    }

    @Override
    public void emailValidationResult(String emailValidationError) {
        if (emailValidationError != null) {
            isLocalAccountValidationSuccess = false;
            disableCreateAccountButton();
            isValidEmail = false;
            mEmailEditText.setBackground(getResources().getDrawable(R.drawable.rectangle_red_background));
            isEmailValidationError = true;
            mSignUpEmailErrorTextView.setText(emailValidationError);
            mSignUpEmailErrorTextView.setVisibility(View.VISIBLE);
        } else {
            isValidEmail = true;
            if (isValidUsername && isValidPassword) {
                enabledCreateAccountButton();
                isLocalAccountValidationSuccess = true;
            }
        }

    }

    @Override
    public void signUpWithGmailResult(GoogleSignInAccount account) {
        // If the account email is null, only the error toast and log run.
        if (account.getEmail() != null) {
            Toast.makeText(this, String.format(getString(R.string.sign_up_message), account.getEmail()), Toast.LENGTH_SHORT).show();
            // The username is the part of the email before the first '@'. For "abc@xyz", indexOf
            // returns 3 and substring(0, 3) gives "abc".
            int localIndex = account.getEmail().indexOf("@");
            String username = account.getEmail().substring(0, localIndex);
            UserCredentials credentials = new UserCredentials(username,account.getEmail(), null,"gmailLogin", null);
            // The credentials are stored as the signed-in user and, keyed by email, in the account
            // list before the presenter is asked to create the folder.
            mSignInSharedPref.setSignedIn(credentials);
            mAccountSharedPref.storeAccount(account.getEmail(), credentials);
            mSignUpPresenter.createAverFolderInGDrive(credentials);
            Log.d(TAG, "Gmail account details = " + account.getEmail());
        } else {
            Toast.makeText(this, getString(R.string.sign_up_error_message), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Gmail account details = " + getString(R.string.sign_up_error_message));
        }
    }

    @Override
    public void signUpWithMicrosoftResult(String microsoftAccount) {
        if (microsoftAccount != null) {
            Toast.makeText(this, String.format(getString(R.string.sign_up_message), microsoftAccount), Toast.LENGTH_SHORT).show();
            // The username comes from the part before the first '@', just as in the Gmail path.
            int localIndex = microsoftAccount.indexOf("@");
            String username = microsoftAccount.substring(0, localIndex);
            mSignInSharedPref.setSignedIn(new UserCredentials(username,microsoftAccount, null,"microsoftLogin", null));
            mAccountSharedPref.storeAccount(microsoftAccount, new UserCredentials(username, microsoftAccount,null,"microsoftLogin", null));
            // A row is inserted only when the database has none for this email with the
            // "microsoftLogin" type, so a repeated sign-up does not add a duplicate.
            String existedUserDetails = AVerDatabase.instance(getApplicationContext()).userDataDao().isUserExistsInDB(microsoftAccount,"microsoftLogin");
            if (existedUserDetails == null) {
                AVerDatabase.instance(getApplicationContext()).userDataDao().insert(new UserData(microsoftAccount,null, username,"microsoftLogin",true, null,null, null, null,null,null));
            }
            mSignInSharedPref.clearLoginPreferences(null);
            Log.d(TAG, "Gmail account details = " + microsoftAccount);
        } else {
            Toast.makeText(this, getString(R.string.sign_up_error_message), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Gmail account details = " + getString(R.string.sign_up_error_message));
        }
    }

    @Override
    public void signUpWithLocalResult(UserCredentials userDetails) {
        if (userDetails != null) {
            // The password is hashed before it reaches preferences or the database, so neither
            // store receives the plain text from this method.
            String passwordHash = PasswordVerificationUtil.hashPassword(userDetails.getPassword());
            mSignInSharedPref.setSignedIn(new UserCredentials(userDetails.getUserName(), userDetails.getEmail(),passwordHash, "localLogin","localLogin"));
            // The same existence check as the Microsoft path applies here, keyed on email and the
            // "localLogin" type.
            String existedUserDetails = AVerDatabase.instance(getApplicationContext()).userDataDao().isUserExistsInDB(userDetails.getEmail(), "localLogin");
            if (existedUserDetails == null) {
                AVerDatabase.instance(getApplicationContext()).userDataDao().insert(new UserData(userDetails.getEmail(),passwordHash, userDetails.getUserName(),"localLogin", true, "localLogin",null, null, null,null,null));
            }
        }
    }

    @Override
    public void passwordValidationResult(PasswordStrengthChecker passwordStrengthChecker) {
        // The strength flag is read through a static accessor, while the color and the label text
        // come from the passed checker instance.
        Log.d(TAG, "password strength = " + PasswordStrengthChecker.getPasswordStrength());
        mPasswordInstructionsTextView.setTextColor(passwordStrengthChecker.getColor());
        mPasswordStrengthTextView.setTextColor(passwordStrengthChecker.getColor());

        // A failing password disables the button and puts the password container back to its
        // selector background.
        if (PasswordStrengthChecker.getPasswordStrength()) {
            isValidPassword = true;
        } else {
            isValidPassword = false;
            disableCreateAccountButton();
            mPasswordLinearLayout.setBackground(getResources().getDrawable(R.drawable.selector_linear_layout));
        }

        // This is recomputed on every password validation, so a weakened password clears the
        // success flag even if username and email are still valid.
        if (isValidEmail && isValidUsername && isValidPassword) {
            enabledCreateAccountButton();
            isLocalAccountValidationSuccess = true;
        } else {
            isLocalAccountValidationSuccess = false;
        }

        // The label is matched against the string resources to pick the styling. Weak gives 25,
        // not bad gives 50 and great gives 100 on the bar, and this happens only while
        // isValidPassword is true. Otherwise the previous label and progress are left as they
        // were.
        if (passwordStrengthChecker.getText(getApplicationContext()).equals(getString(R.string.password_strength_weak)) && isValidPassword) {
            mPasswordStrengthTextView.setText(getString(R.string.password_strength_weak));
            mPasswordStrengthTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_red_weak_pass, 0);
            mPasswordLinearLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_red_background));
            mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, passwordStrengthChecker.getColor());
            mPasswordStrengthIndicator.setProgress(25);

        } else if (passwordStrengthChecker.getText(getApplicationContext()).equals(getString(R.string.password_strength_not_bad)) && isValidPassword) {
            mPasswordStrengthTextView.setText(getString(R.string.password_strength_not_bad));
            mPasswordStrengthTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_yellow_not_bad, 0);
            mPasswordLinearLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_yellow_background));
            mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, passwordStrengthChecker.getColor());
            mPasswordStrengthIndicator.setProgress(50);
        } else if (passwordStrengthChecker.getText(getApplicationContext()).equals(getString(R.string.password_strength_great)) && isValidPassword) {
            mPasswordStrengthTextView.setText(getString(R.string.password_strength_great));
            mPasswordStrengthTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_green_check, 0);
            mPasswordLinearLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_green_background));
            mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, passwordStrengthChecker.getColor());
            mPasswordStrengthIndicator.setProgress(100);
        }
    }

    @Override
    public void skipAccountResult() {
        // The guest row is written on a new worker thread, and the navigation below starts at once
        // without waiting, so the next screen can open before the insert finishes.
        Thread thread = new Thread(() -> {
            AVerDatabase aVerDatabase = AVerDatabase.instance(getApplicationContext());
            String userData = aVerDatabase.userDataDao().checkUserExists("guestuser@default.com", "guestUserLogin");
            // The guest row is inserted only when the lookup returns null, so skipping a second
            // time does not duplicate it.
            if(userData == null){
                aVerDatabase.userDataDao().insert(new UserData("guestuser@default.com",null, "Guest User","guestUserLogin",true, null, null, null, null,null, null));
            }
        });
        thread.start();
        showDashboardScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in results go to the presenter; other results go to the Microsoft client
        if (requestCode == AppConstant.GSUITE_SIGN_IN) {
            mSignUpPresenter.signUpWithGmail(data);
        }

        // Non-Google request codes are forwarded to the Microsoft public client only when one
        // exists. When it is null, such results are not handled here.
        if (MicrosoftAuthenticationManager.getInstance().getPublicClient() != null) {
            if (requestCode != AppConstant.GSUITE_SIGN_IN) {
                MicrosoftAuthenticationManager.getInstance().getPublicClient().handleInteractiveRequestRedirect(requestCode, resultCode, data);
            }
        }
    }

    /**
     * This only restyles the button. Whether a click acts is decided by
     * isLocalAccountValidationSuccess.
     */
    private void enabledCreateAccountButton() {
        mCreateAccountBtn.setBackground(getResources().getDrawable(R.drawable.selector_btn_solid));
        mCreateAccountBtn.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
    }

    /**
     * This also only restyles the button, which stays clickable, so the click handler's flag check
     * is what blocks account creation.
     */
    private void disableCreateAccountButton() {
        mCreateAccountBtn.setBackground(getResources().getDrawable(R.drawable.background_btn_disable_solid));
        mCreateAccountBtn.setTextColor(getResources().getColor(R.color.background_op_50));
    }

    @Override
    public void onKeyboardStateChanged(CustomEditText editText, boolean isFocused) {
        // Validation runs when a field loses the keyboard after any edit. The password case does
        // nothing because passwords are validated on every keystroke.
        if (!isFocused && isTextChanged) {
            switch (editText.getId()) {
                case R.id.sign_up_email_text:
                    mSignUpPresenter.validateEmail(mEmail);
                    break;
                case R.id.sign_up_username_text:
                    mSignUpPresenter.validateUserName(mUsername);
                    break;
                case R.id.sign_up_password_text:
                    break;
            }
        }
    }

    /**
     * Guards against a missing input service and against having no focused view or window token,
     * in which case nothing is hidden.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and onboarding is reopened afterwards only when
        // this screen was opened with the onboarding extra.
        super.onBackPressed();
        if(mComingFromOnBoarding){
            startActivity(new Intent(this, OnboardingActivity.class));
        }
    }

    private void showDashboardScreen() {
        // The tour opens while the tour flag is false. Otherwise the dashboard opens in a cleared
        // task, so back cannot return to sign-up. This activity finishes in both cases.
        if (!AVerTouchSharedPref.instance(this).getAVerTourInfo()) {
            Intent aVerTour = new Intent(this, AVerTourActivity.class);
            startActivity(aVerTour);
            finish();
        } else {
            Intent dashBoardActivity = new Intent(this, DashboardActivity.class);
            dashBoardActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dashBoardActivity);
            finish();
        }
    }
}
