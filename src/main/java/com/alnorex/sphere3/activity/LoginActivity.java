/*
 * Runs the log-in screen: each button hands its action to a LoginPresenter, and the presenter
 * answers through the LoginPageMVX.View callbacks below. A local log-in has two stages. The click
 * handler calls validateEmail and reads isValidEmail straight after, so it relies on
 * emailValidationResult having run before validateEmail returns; only then is validatePassword
 * asked. A passing password saves credentials built from the stored row. Google, Microsoft and
 * guest results each write or reuse a row in the user table first. Every successful path ends in
 * showDashboardScreen, which starts the tour or the dashboard and finishes this screen.
 */
package com.alnorex.sphere3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.user.dao.UserDataDao;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.microsoft.MicrosoftAuthenticationManager;
import com.alnorex.sphere3.mvx.LoginPageMVX;
import com.alnorex.sphere3.pref.AVerTouchSharedPref;
import com.alnorex.sphere3.presenter.LoginPresenter;
import com.alnorex.sphere3.widget.CustomEditText;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * The log-in screen. A local account is checked by LoginPresenter against the stored accounts;
 * Google and Microsoft sign-in, sign up, forgot password and skip (guest) are offered beside it.
 */
public class LoginActivity extends AppCompatActivity implements LoginPageMVX.View {

    /** Request code of the Google sign-in screen; other results go to the Microsoft client. */
    private static final int GOOGLE_SIGN_IN_REQUEST = 9001;

    /**
     * The two input fields are read only through getEmail and getPassword, which turn a null
     * Editable into the empty string.
     */
    private CustomEditText mEmailEditText;
    private CustomEditText mPasswordEditText;
    private TextView mEmailErrorTextView;
    private TextView mPasswordErrorTextView;
    /**
     * Written by emailValidationResult and read by the log-in button's handler; it starts false,
     * so the password is never checked before an e-mail result has arrived.
     */
    private boolean isValidEmail;
    private LoginPresenter mLoginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The activity is passed for both arguments, being both a Context and the
        // LoginPageMVX.View that the presenter reports its results to.
        mLoginPresenter = new LoginPresenter(this, this);
        mEmailEditText = findViewById(R.id.login_email_text);
        mPasswordEditText = findViewById(R.id.login_password_text);
        mEmailErrorTextView = findViewById(R.id.login_email_error_text);
        mPasswordErrorTextView = findViewById(R.id.login_password_error_text);

        findViewById(R.id.login_button).setOnClickListener(v -> {
            // The password is checked only once the e-mail names a stored local account.
            mLoginPresenter.validateEmail(getEmail());
            if (isValidEmail) {
                mLoginPresenter.validatePassword(getEmail(), getPassword());
            }
        });
        findViewById(R.id.login_forgot_password_text).setOnClickListener(v ->
                startActivity(new Intent(this, ForgotPasswordActivity.class)));
        findViewById(R.id.login_sign_up_text).setOnClickListener(v ->
                startActivity(new Intent(this, SignUpActivity.class)));
        findViewById(R.id.login_skip_account).setOnClickListener(v -> mLoginPresenter.skipAccount(true));
        findViewById(R.id.login_with_google_btn).setOnClickListener(v -> mLoginPresenter.showSignUpWithGmailOption());
        findViewById(R.id.login_with_microsoft_btn).setOnClickListener(v -> mLoginPresenter.showSignUpWithMicrosoftOption());
    }

    private String getEmail() {
        return mEmailEditText.getText() == null ? "" : mEmailEditText.getText().toString().trim();
    }

    /**
     * Not trimmed, because spaces count as part of a password; the empty string reaches the
     * presenter, which refuses it with its validation error.
     */
    private String getPassword() {
        return mPasswordEditText.getText() == null ? "" : mPasswordEditText.getText().toString();
    }

    @Override
    public void emailValidationResult(String errorMessage) {
        // Any non-null message, even an empty one, counts as a failed e-mail.
        isValidEmail = errorMessage == null;
        showError(mEmailErrorTextView, errorMessage);
        // A refused e-mail also hides any password error left from an earlier attempt, so only the
        // e-mail error shows.
        if (!isValidEmail) {
            showError(mPasswordErrorTextView, null);
        }
    }

    /**
     * A null error means the password matched; userName is then the stored account's name.
     */
    @Override
    public void passwordValidationResult(String errorMessage, String userName) {
        // When errorMessage is null this hides an earlier password error before the screen moves
        // on.
        showError(mPasswordErrorTextView, errorMessage);
        if (errorMessage != null) {
            return;
        }
        // The stored local row for the typed e-mail is read again to copy its password column and
        // default drive into the saved credentials; the password as typed is not what gets saved.
        UserDataDao userDataDao = AVerDatabase.instance(getApplicationContext()).userDataDao();
        UserData storedUser = userDataDao.getUserdata(getEmail(), "localLogin");
        // A row with no default drive falls back to "localLogin" as its drive.
        mLoginPresenter.saveLocalLoginDetails(new UserCredentials(userName, getEmail(), storedUser.password(),
                "localLogin", storedUser.defaultDrive() != null ? storedUser.defaultDrive() : "localLogin"));
        userDataDao.updateLogout(getEmail(), "localLogin", true);
        showDashboardScreen();
    }

    @Override
    public void signUpWithGmailResult(GoogleSignInAccount account) {
        // A missing account and an account without an e-mail are both treated as a failed sign-in
        // and only show a short toast.
        if (account == null || account.getEmail() == null) {
            Toast.makeText(this, R.string.sign_up_error_message, Toast.LENGTH_SHORT).show();
            return;
        }
        String email = account.getEmail();
        UserCredentials credentials = new UserCredentials(email.substring(0, email.indexOf("@")), email, null, "gmailLogin", null);
        mLoginPresenter.saveGmailLoginDetails(credentials);
        UserDataDao userDataDao = AVerDatabase.instance(getApplicationContext()).userDataDao();
        // A gmailLogin row is inserted only the first time this address signs in, so repeated
        // sign-ins keep a single row.
        if (userDataDao.isUserExistsInDB(email, "gmailLogin") == null) {
            userDataDao.insert(new UserData(email, null, credentials.getUserName(), "gmailLogin", true, null, null, null, null, null, null));
        }
        mLoginPresenter.createAverFolderInGDrive(credentials);
        showDashboardScreen();
    }

    @Override
    public void signUpWithMicrosoftResult(String account) {
        if (account == null) {
            Toast.makeText(this, R.string.sign_up_error_message, Toast.LENGTH_SHORT).show();
            return;
        }
        mLoginPresenter.insertMicrosoftLoginDetailsInDB(account);
        // The user name is cut at '@' in the same way as for Google.
        mLoginPresenter.saveMicrosoftLoginDetails(new UserCredentials(account.substring(0, account.indexOf("@")), account, null, "microsoftLogin", null));
        showDashboardScreen();
    }

    @Override
    public void skipAccountResult() {
        UserDataDao userDataDao = AVerDatabase.instance(getApplicationContext()).userDataDao();
        // The one guest row is created on the first skip and reused after that.
        if (userDataDao.checkUserExists("guestuser@default.com", "guestUserLogin") == null) {
            userDataDao.insert(new UserData("guestuser@default.com", null, "Guest User", "guestUserLogin", true, null, null, null, null, null, null));
        }
        showDashboardScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code is matched here; every other result goes to the Microsoft
        // client when one exists, so it can finish its interactive sign-in.
        if (requestCode == GOOGLE_SIGN_IN_REQUEST) {
            mLoginPresenter.signUpWithGmail(data);
        } else if (MicrosoftAuthenticationManager.getInstance().getPublicClient() != null) {
            MicrosoftAuthenticationManager.getInstance().getPublicClient().handleInteractiveRequestRedirect(requestCode, resultCode, data);
        }
    }

    /**
     * Opened from the dashboard or the settings tab (which finish themselves), Back returns to the
     * dashboard instead of leaving the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getIntent().hasExtra("fromDashboard") || getIntent().hasExtra("fromEditAccount")) {
            startActivity(new Intent(this, DashboardActivity.class));
        }
    }

    /**
     * A null message both clears the text and sets GONE, so an absent error takes up no space in
     * the layout.
     */
    private void showError(TextView errorTextView, String errorMessage) {
        errorTextView.setText(errorMessage);
        errorTextView.setVisibility(errorMessage == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The product tour comes first until it has been seen once, then the dashboard.
     */
    private void showDashboardScreen() {
        Intent intent;
        if (!AVerTouchSharedPref.instance(this).getAVerTourInfo()) {
            intent = new Intent(this, AVerTourActivity.class);
        } else {
            intent = new Intent(this, DashboardActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the task before the dashboard starts, so
            // Back from the dashboard cannot come back here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        // finish() also removes this screen in the tour case, where the task is not cleared.
        finish();
    }
}
