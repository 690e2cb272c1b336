/*
 * Runs the launch sequence on the main thread. onCreate sets up prefs and the notification
 * channel, then posts one delayed runnable; after SPLASH_SCREEN_TIME_OUT milliseconds it starts
 * the preload and opens the EULA dialog. The dialog calls back onEulaAgreedTo, which reads
 * SignInSharedPref and routes the user. The Microsoft branch hands off to MicrosoftLogin and
 * resumes in getResult. Each route that navigates ends in doShowDashboardScreen or
 * showOnboardingScreen, and both finish this activity so it leaves the back stack. onDestroy
 * cancels the pending runnable so it cannot fire after the activity is gone.
 */
package com.alnorex.sphere3.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.dialog.EulaSimpleDialog;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftLoginResultCallBack;
import com.alnorex.sphere3.pref.AVerTouchSharedPref;
import com.alnorex.sphere3.pref.ApModeSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;

import java.text.MessageFormat;

/**
 * Splash screen. After a fixed delay it starts the preload and shows the EULA dialog. Once the EULA
 * is agreed to, the sign-in state decides: not signed in or skipped leads to onboarding, signed in
 * leads to the tour the first time and to the dashboard after that.
 */
public class StartUpActivity extends CoreBaseActivity implements MicrosoftLoginResultCallBack, EulaSimpleDialog.OnEulaAgreedTo {
    /**
     * Delay in milliseconds before the preload starts and the EULA dialog appears.
     */
    private static final int SPLASH_SCREEN_TIME_OUT = 1500;
    private SignInSharedPref mSignInSharedPref;
    private Handler mSplashHandler;
    private Runnable mSplashRunnable;

    @Override
    protected void onCreate(Bundle instanceBundle) {
        super.onCreate(instanceBundle);

        setContentView(R.layout.page_start_up);
        // The returned instance is not kept; the call is made for its effect alone, early in
        // startup.
        ApModeSharedPref.instance(getApplicationContext());
        callAfterInit();
        createNotificationChannel();
        // This is set after the delayed runnable is posted. That order works because the runnable
        // cannot run until onCreate returns, and this field is read only after the EULA is agreed
        // to.
        mSignInSharedPref = SignInSharedPref.instance(getApplicationContext());

    }
    private void callAfterInit() {
        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so the runnable runs on the UI thread.
        mSplashHandler = new Handler();
        mSplashRunnable = () -> {
            coreApplication().startPreLoad();
            showDashboardScreen();
        };
        mSplashHandler.postDelayed(mSplashRunnable, SPLASH_SCREEN_TIME_OUT);

    }
    @Override
    public void getResult(String email) {
        // A null email means no Microsoft account came back; the screen then stays as it is and no
        // route is taken.
        if(email!= null){
            Toast.makeText(
                    getApplicationContext(),
                    MessageFormat.format("{0} {1}", getString(R.string.login_w_microsoft_and), email), Toast.LENGTH_SHORT)
                    .show();
            doShowDashboardScreen();
        }
    }
    private void checkLoginStatusAndShowNextPage() {
        if(mSignInSharedPref.isSkippedAccount()){
            showOnboardingScreen();
        }else if( !mSignInSharedPref.isSignedIn()){
            showOnboardingScreen();
        } else if(mSignInSharedPref.isSignedIn()){
            // With no stored credentials the type stays "localLogin". That path skips the toast
            // and goes straight on to the tour or the dashboard.
            String loginType="localLogin";
            UserCredentials currentlySignedInCredentials =mSignInSharedPref.getCurrentlySignedInCredentials();
            if(currentlySignedInCredentials != null){
                loginType=currentlySignedInCredentials.getLoginType();
            }
            // A gmailLogin or microsoftLogin type can only come from non-null credentials, so
            // those cases may read currentlySignedInCredentials directly. A type matching no case
            // shows nothing and stays on this screen.
            switch (loginType){
                case "localLogin":{
                    if(currentlySignedInCredentials != null){
                        Toast.makeText(
                                this,
                                MessageFormat.format("{0} {1}", getString(R.string.login_w_local_and), currentlySignedInCredentials.getEmail()), Toast.LENGTH_SHORT)
                                .show();
                    }
                    doShowDashboardScreen();
                    break;
                }
                case "gmailLogin":{
                    GsuiteLogin gSuite=new GsuiteLogin(getApplicationContext());
                    gSuite.checkSignedIn(currentlySignedInCredentials.getEmail());
                    Toast.makeText(
                                    this,
                                    MessageFormat.format("{0} {1}", getString(R.string.login_w_gmail_and), currentlySignedInCredentials.getEmail()), Toast.LENGTH_SHORT)
                            .show();
                    doShowDashboardScreen();
                    break;
                }
                case "microsoftLogin":{
                    // Navigation is deferred here: MicrosoftLogin reports through getResult, which
                    // then opens the next page.
                    new MicrosoftLogin(this,this).showSignInOptionWithMicroSoft();
                    break;
                }


            }
        }



    }

    private void showDashboardScreen() {
        EulaSimpleDialog.show(this);
    }
    private void doShowDashboardScreen() {
        AVerTouchSharedPref aVerTouchSharedPref= AVerTouchSharedPref.instance(getApplicationContext());
        // False means the tour has not been marked as seen, so the tour opens; true goes straight
        // to the dashboard.
        boolean check=aVerTouchSharedPref.getAVerTourInfo();
        if(!check){
            startActivity(new Intent(this, AVerTourActivity.class));
            finish();
        }else{
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        }

    }

    private void showOnboardingScreen(){
        startActivity(new Intent(this, OnboardingActivity.class));
        finish();
    }
    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (Android O); earlier versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // Notifications posted to this channel must use the same id. Creating a channel that
            // already exists with this id does not add a second one.
            String CHANNEL_ID = "channelId";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onEulaAgreedTo() {
        checkLoginStatusAndShowNextPage();
    }

    @Override
    protected void onDestroy() {
        if (mSplashHandler != null) {
            // If the activity is destroyed within the delay, this cancels the splash runnable so
            // it never starts the preload or shows the dialog on a dead activity.
            mSplashHandler.removeCallbacks(mSplashRunnable);
        }
        super.onDestroy();
    }
}
