/*
 * Runs a password reset screen for local accounts, where the user enters an email, a new password
 * and a fixed default password. The email is checked by the presenter when its field loses focus
 * or the keyboard closes, and the new password is checked on every keystroke; the two results set
 * the isValidEmail and isValidPassword flags, which together set isLocalAccountValidationSuccess
 * and the create button's look. A click re-checks the default password, hands the credentials to
 * the presenter and opens the login screen. In signUpWithLocalResult the password is hashed,
 * stored as the signed-in user and written to the database row for that email.
 */
package com.alnorex.sphere3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.mvx.SignUpPageMVX;
import com.alnorex.sphere3.pref.AccountSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.SignUpPresenter;
import com.alnorex.sphere3.util.PasswordStrengthChecker;
import com.alnorex.sphere3.widget.CustomEditText;
import com.alnorex.sphere3.widget.RoundedHorizontalProgressBar;
import com.alnorex.sphere3.util.PasswordVerificationUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;

/**
 * Acts as the presenter's view: the result methods below receive validation and save outcomes, and
 * the keyboard listener re-runs email validation when a field's keyboard closes.
 */
public class NewForgotPasswordActivity extends AppCompatActivity implements SignUpPageMVX.View, CustomEditText.KeyboardListener {
    private static final String TAG = NewForgotPasswordActivity.class.getSimpleName();

    private CustomEditText mEmailEditText, mPasswordEditText, mDefaultPasswordText;
    private TextView mPasswordStrengthTextView;
    private TextView mPasswordInstructionsTextView;
    private TextView mSignUpUserNameErrorTextView;
    private TextView mSignUpEmailErrorTextView;
    private TextView mDefaultPasswordErrorText, mShowDefaultPasswordText;
    private Button mCreateAccountBtn;

    private SignUpPresenter mSignUpPresenter;
    private TextView mPasswordIndicatorTextView;
    private LinearLayout mPasswordLinearLayout;
    private RoundedHorizontalProgressBar mPasswordStrengthIndicator;
    private String mUsername;
    private String mEmail;
    private String mPassword;

    /**
     * Both the focus check and the click handler compare the entered text against this constant
     * with equals, so the match is exact and case-sensitive.
     */
    public static final String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";

    /**
     * isValidEmail and isValidPassword hold the latest presenter verdicts;
     * isLocalAccountValidationSuccess is true only after both were true together and gates the
     * create button's click; the error flags record that a field is showing its red error state.
     */
    private boolean isTextChanged, isEmailValidationError, isUserNameValidationError, isLocalAccountValidationSuccess,
            isShowDefaultPasswordClicked, isValidUsername,
            isValidEmail, isValidPassword;

    /**
     * Starts true and is cleared the first time a non-empty new password is typed.
     */
    private boolean isPasswordEmpty = true;

    private boolean isShowPasswordClicked;


    private SignInSharedPref mSignInSharedPref;
    private AccountSharedPref mAccountSharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_forgot_password);

        // The activity is passed in as the presenter's view, so presenter results come back
        // through the overridden result methods of this class.
        mSignUpPresenter = new SignUpPresenter(this, this);
        ConstraintLayout mSignUpActivityLayout = findViewById(R.id.sign_up_activity_layout);
        mPasswordLinearLayout = findViewById(R.id.layout_password);
        mEmailEditText = findViewById(R.id.sign_up_email_text);
        mPasswordEditText = findViewById(R.id.sign_up_password_text);

        mDefaultPasswordText = findViewById(R.id.sign_up_default_password_text);
        mDefaultPasswordErrorText = findViewById(R.id.sign_up_default_password_error);
        mShowDefaultPasswordText = findViewById(R.id.sign_up_default_password_indicator);

        // All three fields report keyboard changes, but onKeyboardStateChanged reacts only to the
        // email field.
        mEmailEditText.setOnKeyboardListener(this);
        mPasswordEditText.setOnKeyboardListener(this);
        mDefaultPasswordText.setOnKeyboardListener(this);

        mSignUpUserNameErrorTextView = findViewById(R.id.sign_up_username_error_text);
        mSignUpEmailErrorTextView = findViewById(R.id.sign_up_email_error_text);
        mPasswordIndicatorTextView = findViewById(R.id.sign_up_password_indicator);
        mPasswordInstructionsTextView = findViewById(R.id.sign_up_password_instruction_text);
        mPasswordStrengthTextView = findViewById(R.id.sign_up_password_strength_text);
        TextView loginTextView = findViewById(R.id.login_text_view);
        mCreateAccountBtn = findViewById(R.id.create_account_button);
        ImageView backChevronImageView = findViewById(R.id.back_chevron);

        mPasswordStrengthIndicator = findViewById(R.id.password_strength_indicator);

        mSignInSharedPref = SignInSharedPref.instance(getApplicationContext());
        mAccountSharedPref = AccountSharedPref.instance(getApplicationContext());


        // The keyboard is hidden first so it does not stay open over the previous screen.
        backChevronImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyBoard();
                onBackPressed();
            }
        });


        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears the red error styling on the first keystroke after a failed check, so the
                // message does not linger while the user corrects the address.
                if (isEmailValidationError) {
                    mEmailEditText.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
                    isEmailValidationError = false;
                    mSignUpEmailErrorTextView.setVisibility(View.GONE);
                }
                mEmail = charSequence.toString();

                // Any edit makes the email unverified again until the presenter re-validates it,
                // so the button's enabled state is withdrawn.
                isTextChanged = true;
                isValidEmail = false;
                isLocalAccountValidationSuccess = false;
                disableCreateAccountButton();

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
                // The strength widgets become visible on the first edit and are not hidden again
                // here.
                mPasswordStrengthIndicator.setVisibility(View.VISIBLE);
                mPasswordInstructionsTextView.setVisibility(View.VISIBLE);
                mPasswordStrengthTextView.setVisibility(View.VISIBLE);

                mPassword = charSequence.toString();

                isTextChanged = true;
                isValidPassword = false;

                if (!mPassword.isEmpty()) {
                    if (isPasswordEmpty) {
                        isPasswordEmpty = false;
                    }
                }

                // An empty password skips the presenter call; the bar is reset to 0 and the form
                // is marked invalid directly.
                if (mPassword.isEmpty()) {
                    mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, 0);
                    mPasswordStrengthIndicator.setProgress(0);
                    isLocalAccountValidationSuccess = false;
                    disableCreateAccountButton();
                } else {
                    // The presenter's verdict arrives in passwordValidationResult, which sets
                    // isValidPassword and the strength bar.
                    mSignUpPresenter.validatePassword(mPassword);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Email is validated when the field loses focus; onKeyboardStateChanged may also validate
        // it, so one edit can trigger two checks.
        mEmailEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                mSignUpPresenter.validateEmail(mEmail);
            }
        });

        // This check only shows or hides the error text and does not touch the validation flags;
        // the click handler repeats the same check before saving.
        mDefaultPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (Objects.requireNonNull(mDefaultPasswordText.getText()).toString().isEmpty()) {
                        mDefaultPasswordErrorText.setText("Please enter a valid default password");
                        mDefaultPasswordErrorText.setVisibility(View.VISIBLE);
                    } else if (!Objects.requireNonNull(mDefaultPasswordText.getText()).toString().equals(DEFAULT_PASSWORD)) {
                        mDefaultPasswordErrorText.setText("Incorrect default password");
                        mDefaultPasswordErrorText.setVisibility(View.VISIBLE);
                    } else {
                        mDefaultPasswordErrorText.setVisibility(View.GONE);
                    }
                }
            }
        });

        mShowDefaultPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isShowDefaultPasswordClicked) {
                    // Switching the input type reveals or masks the typed characters; the label
                    // and icon flip to offer the opposite action.
                    mDefaultPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isShowDefaultPasswordClicked = true;
                    mShowDefaultPasswordText.setText(getString(R.string.password_hide_text));
                    mShowDefaultPasswordText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_hide, 0, 0, 0);
                } else {
                    mDefaultPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    isShowDefaultPasswordClicked = false;
                    mShowDefaultPasswordText.setText(getString(R.string.password_show_text));
                    mShowDefaultPasswordText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_show, 0, 0, 0);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                mDefaultPasswordText.setSelection(mDefaultPasswordText.length());
            }
        });

        // Same show/hide toggle as the default password, with its own state flag.
        mPasswordIndicatorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isShowPasswordClicked) {
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isShowPasswordClicked = true;
                    mPasswordIndicatorTextView.setText(getString(R.string.password_hide_text));
                    mPasswordIndicatorTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_hide, 0, 0, 0);
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    isShowPasswordClicked = false;
                    mPasswordIndicatorTextView.setText(getString(R.string.password_show_text));
                    mPasswordIndicatorTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_black_show, 0, 0, 0);
                }
                mPasswordEditText.setSelection(mPasswordEditText.length());
            }
        });

        mCreateAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored silently until both email and password have passed
                // validation; the button's look alone does not block them.
                if (isLocalAccountValidationSuccess) {
                    // A null Editable is treated as an empty entry so the empty-value message is
                    // shown instead of failing.
                    String defaultPassword = mDefaultPasswordText.getText() == null ? "" : mDefaultPasswordText.getText().toString();
                    if (defaultPassword.isEmpty()) {
                        mDefaultPasswordErrorText.setText("Please enter a valid default password");
                        mDefaultPasswordErrorText.setVisibility(View.VISIBLE);
                        return;
                    } else if (!defaultPassword.equals(DEFAULT_PASSWORD)) {
                        mDefaultPasswordErrorText.setText("Incorrect default password");
                        mDefaultPasswordErrorText.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The login screen and success toast follow at once, without waiting for any
                    // outcome from the presenter.
                    mSignUpPresenter.saveNewAccountDetails(new UserCredentials(mUsername, mEmail, mPassword, "localLogin", null));
                    showLoginScreen();
                    Toast.makeText(NewForgotPasswordActivity.this, R.string.password_changed_successfully, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    /**
     * Left empty; this screen has no username input.
     */
    @Override
    public void userNameValidationResult(String userNameValidationErrors) {
    }

    /**
     * For a reset the email must belong to an existing account, so the presenter's "already
     * exists" message counts as success. A null result shows "User doesn't exist"; any other
     * message, such as a format error, is shown as given. On success the button is enabled only if
     * the password is already valid.
     */
    @Override
    public void emailValidationResult(String result) {
        if (result == null) {
            isLocalAccountValidationSuccess = false;
            disableCreateAccountButton();
            isValidEmail = false;
            mEmailEditText.setBackground(getResources().getDrawable(R.drawable.rectangle_red_background));
            isEmailValidationError = true;
            mSignUpEmailErrorTextView.setText("User doesn't exist");
            mSignUpEmailErrorTextView.setVisibility(View.VISIBLE);
        } else if (!result.equals(getString(R.string.email_already_exists))){
            isLocalAccountValidationSuccess = false;
            disableCreateAccountButton();
            isValidEmail = false;
            mEmailEditText.setBackground(getResources().getDrawable(R.drawable.rectangle_red_background));
            isEmailValidationError = true;
            mSignUpEmailErrorTextView.setText(result);
            mSignUpEmailErrorTextView.setVisibility(View.VISIBLE);
        } else {
            isValidEmail = true;
            if (isValidPassword) {
                enabledCreateAccountButton();
                isLocalAccountValidationSuccess = true;
            }
        }
    }

    /**
     * Runs with the credentials the presenter saved; a null value leaves preferences and database
     * untouched.
     */
    @Override
    public void signUpWithLocalResult(UserCredentials userCredentials) {
        if (userCredentials != null) {
            // Only the hash is kept: it is stored in the sign-in preference and, when the user row
            // exists, written to the database.
            String passwordHash = PasswordVerificationUtil.hashPassword(userCredentials.getPassword());
            mSignInSharedPref.setSignedIn(new UserCredentials(userCredentials.getUserName(), userCredentials.getEmail(), passwordHash, "localLogin", "localLogin"));
            // The row is looked up by email and the "localLogin" type; if none matches, nothing is
            // written to the database.
            if (AVerDatabase.instance(getApplicationContext()).userDataDao().isUserExistsInDB(userCredentials.getEmail(), "localLogin") != null) {
                AVerDatabase.instance(getApplicationContext()).userDataDao().updateUserPassword(userCredentials.getEmail(), "localLogin", passwordHash);
            }
        }
    }

    /**
     * Reads the strength verdict from the static getter on PasswordStrengthChecker, while colour
     * and label come from the passwordCheck instance.
     */
    @Override
    public void passwordValidationResult(PasswordStrengthChecker passwordCheck) {
        Log.d(TAG, "password strength = " + PasswordStrengthChecker.getPasswordStrength());
        mPasswordInstructionsTextView.setTextColor(passwordCheck.getColor());
        mPasswordStrengthTextView.setTextColor(passwordCheck.getColor());
        if (PasswordStrengthChecker.getPasswordStrength()) {
            isValidPassword = true;
        } else {
            isValidPassword = false;
            disableCreateAccountButton();
            // A failed check replaces any coloured strength background with the neutral selector
            // background.
            mPasswordLinearLayout.setBackground(getResources().getDrawable(R.drawable.selector_linear_layout));
        }

        // Success needs both flags, so a strong password typed before the email is validated
        // leaves the button disabled until emailValidationResult succeeds.
        if (isValidEmail && isValidPassword) {
            enabledCreateAccountButton();
            isLocalAccountValidationSuccess = true;
        } else {
            isLocalAccountValidationSuccess = false;
        }



        // The label text decides the bar level: weak gives 25, not bad gives 50 and great gives
        // 100. For example, a "great" label with isValidPassword true sets a green background and
        // fills the bar to 100. When isValidPassword is false no branch runs, so the bar keeps its
        // previous progress.
        if ((passwordCheck.getText(getApplicationContext()).equals(getString(R.string.password_strength_weak)))
                && isValidPassword) {
            mPasswordStrengthTextView.setText(getString(R.string.password_strength_weak));
            mPasswordStrengthTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_red_weak_pass, 0);
            mPasswordLinearLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_red_background));
            mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, passwordCheck.getColor());
            mPasswordStrengthIndicator.setProgress(25);

        } else if ((passwordCheck.getText(getApplicationContext()).equals(getString(R.string.password_strength_not_bad)))
                && isValidPassword) {
            mPasswordStrengthTextView.setText(getString(R.string.password_strength_not_bad));
            mPasswordStrengthTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_yellow_not_bad, 0);
            mPasswordLinearLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_yellow_background));
            mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, passwordCheck.getColor());
            mPasswordStrengthIndicator.setProgress(50);

        } else if ((passwordCheck.getText(getApplicationContext()).equals(getString(R.string.password_strength_great)))
                && isValidPassword) {
            mPasswordStrengthTextView.setText(getString(R.string.password_strength_great));
            mPasswordStrengthTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_green_check, 0);
            mPasswordLinearLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_green_background));
            mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, passwordCheck.getColor());
            mPasswordStrengthIndicator.setProgress(100);

        }
    }

    /**
     * Left empty; this screen only handles local accounts.
     */
    @Override
    public void signUpWithGmailResult(GoogleSignInAccount googleSignInAccount) {


    }

    /**
     * Left empty; this screen only handles local accounts.
     */
    @Override
    public void signUpWithMicrosoftResult(String result) {

    }

    /**
     * The guest lookup and insert run on a new thread, keeping the database work off the UI
     * thread.
     */
    @Override
    public void skipAccountResult() {
        new Thread(() -> {
            AVerDatabase aVerDatabase = AVerDatabase.instance(getApplicationContext());
            // The guest account is inserted only when the lookup by its fixed email and login type
            // returns null, so repeated calls do not add duplicates.
            String userData = aVerDatabase.userDataDao().checkUserExists("guestuser@default.com", "guestUserLogin");
            if (userData == null) {
                UserData guestUser = new UserData("guestuser@default.com", null, "Guest User", "guestUserLogin", true, null, null, null, null, null, null);
                aVerDatabase.userDataDao().insert(guestUser);
            }
        }).start();

        // Runs immediately, without waiting for the guest insert to finish.
        showLoginScreen();
    }

    @Override
    public void onKeyboardStateChanged(CustomEditText customEditText, boolean hasFocus) {
        // Email is validated only once the keyboard closes and some text has changed since the
        // screen opened; other fields are ignored.
        if (!hasFocus) {
            if (isTextChanged) {
                switch (customEditText.getId()) {
                    case R.id.sign_up_email_text:
                        mSignUpPresenter.validateEmail(mEmail);
                        break;
                }
            }
        }
    }

    // Hides the soft keyboard of the currently focused view
    private void hideSoftKeyBoard() {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Without a focused view there is no window token to pass, so the call is skipped.
        if (inputMethodManager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // finish is also called after the default back handling, so the activity is finished in
        // either case.
        super.onBackPressed();
        finish();
    }

    /**
     * Changes only background and text colour; clickability is not changed, and the click handler
     * relies on isLocalAccountValidationSuccess instead.
     */
    private void enabledCreateAccountButton() {
        mCreateAccountBtn.setBackground(getResources().getDrawable(R.drawable.selector_btn_solid));
        mCreateAccountBtn.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
    }

    /**
     * Counterpart of enabledCreateAccountButton; it also changes only the look.
     */
    private void disableCreateAccountButton() {
        mCreateAccountBtn.setBackground(getResources().getDrawable(R.drawable.background_btn_disable_solid));
        mCreateAccountBtn.setTextColor(getResources().getColor(R.color.background_op_50));
    }

    private void showLoginScreen() {
        Intent intent = new Intent(NewForgotPasswordActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from the login
        // screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
