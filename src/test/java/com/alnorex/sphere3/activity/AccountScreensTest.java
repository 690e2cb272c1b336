/*
 * Drives the sign-up, log-in, guest, onboarding, forgot-password and reset screens under
 * Robolectric the way a user would. Small helpers type into fields, press Done and tap views, and
 * they assert each time that the view is laid out at a size. Every test starts from fresh
 * singletons, because resetAccountSingletons clears static instances that would otherwise keep the
 * previous test's context. Results are read back in three ways: the next activity started, any
 * error text that is visible, and the rows and preferences the screens left behind.
 * CameraScreenTest reuses resetAccountSingletons and shown.
 */
package com.alnorex.sphere3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.user.dao.UserDataDao;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.alnorex.sphere3.pref.SignInSharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The account screens driven as a user drives them: typing, pressing the keyboard's Done, tapping.
 * They need nothing of CoreApplication's start-up (cameras, OneDrive), so a plain Application hosts
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountScreensTest {

    /**
     * Tests check that stored and saved password values do not contain PASSWORD as it was typed.
     */
    static final String EMAIL = "ann@school.test";
    static final String PASSWORD = "Secret1!x";

    @Before
    public void resetSingletons() throws Exception {
        resetAccountSingletons();
    }

    /** The prefs and the database keep the first test's context in static fields. */
    static void resetAccountSingletons() throws Exception {
        // Each pair names a class under com.alnorex.sphere3 and its static instance field; all
        // four are set to null so that nothing from an earlier test's application is reused.
        String[][] singletons = {{"pref.SignInSharedPref", "sInstance"}, {"pref.AccountSharedPref", "manager"},
                {"pref.AVerTouchSharedPref", "sInstance"}, {"db.AVerDatabase", "sInstance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName("com.alnorex.sphere3." + singleton[0]).getDeclaredField(singleton[1]);
            // setAccessible lets the reflective write go through whatever access the field
            // declares.
            field.setAccessible(true);
            // The target is null because the fields are static.
            field.set(null, null);
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static UserDataDao users() {
        return AVerDatabase.instance(app()).userDataDao();
    }

    /** Types into a field and presses the keyboard's Done key. */
    static void type(Activity activity, int id, String text) {
        // Focus comes first, as it would under a finger.
        EditText editText = shown(activity.findViewById(id));
        editText.requestFocus();
        editText.setText(text);
        // Done fires the screen's editor-action handling; the forgot-password test relies on this
        // to show the e-mail error before anything is tapped.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static void tap(Activity activity, int id) {
        shown(activity.findViewById(id)).performClick();
    }

    /** A user can only type into or tap a view that the screen lays out at a size. */
    static <T extends View> T shown(T view) {
        // Width and height are non-zero only after layout, so a GONE view or one that has not been
        // laid out fails here rather than being clicked silently.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    static String shownText(Activity activity, int id) {
        TextView textView = activity.findViewById(id);
        // A hidden error view gives null, so assertNull checks that no error is showing.
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
    }

    static Class<?> nextScreen(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls report two different
        // starts; it gives null when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    static Class<?> classOf(Intent intent) {
        try {
            // The component name is turned back into a class so tests can compare it with
            // Foo.class; a missing class fails the test as an AssertionError.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs up and returns the screen that follows. */
    static Class<?> signUp(String name, String email, String password) {
        // setup() takes the activity through create, start and resume to a visible window, which
        // gives the views their size for shown().
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.sign_up_username_text, name);
        type(signUp, R.id.sign_up_email_text, email);
        type(signUp, R.id.sign_up_password_text, password);
        tap(signUp, R.id.create_account_button);
        return nextScreen(signUp);
    }

    static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email_text, email);
        type(login, R.id.login_password_text, password);
        // The log-in button checks the e-mail first and the password only if the e-mail passed, so
        // the returned activity holds whichever error came back.
        tap(login, R.id.login_button);
        return login;
    }

    @Test
    public void signUpThenLogInWithThatAccount() {
        // A fresh test has not seen the tour, so the screen that follows sign-up is
        // AVerTourActivity and not the dashboard.
        assertEquals(AVerTourActivity.class, signUp("Ann", EMAIL, PASSWORD));
        // The stored row holds no plain copy of the password.
        assertFalse(users().getUserdata(EMAIL, "localLogin").password().contains(PASSWORD));
        // Clears the sign-in that sign-up left current, so the log-in below starts with no account
        // signed in.
        SignInSharedPref.instance(app()).removeCurrentlySignedAccount(null);

        LoginActivity login = logIn(EMAIL, PASSWORD);

        assertEquals(AVerTourActivity.class, nextScreen(login));
        // isFinishing is true because showDashboardScreen calls finish() after starting the next
        // screen.
        assertTrue(login.isFinishing());
        // The name comes from the stored account, so it is "Ann" and not the "ann" that the e-mail
        // would give.
        assertEquals("Ann", SignInSharedPref.instance(app()).getCurrentlySignedInCredentials().getUserName());
        assertFalse(SignInSharedPref.instance(app()).getCurrentlySignedInCredentials().getPassword().contains(PASSWORD));
    }

    @Test
    public void anAccountStoredBeforePasswordsWereHashedStillLogsIn() {
        // The password column is given the plain text directly, which is the older form the test
        // name describes; logging in must still reach the tour.
        users().insert(new UserData(EMAIL, PASSWORD, "Ann", "localLogin", true, "localLogin", null, null, null, null, null));

        assertEquals(AVerTourActivity.class, nextScreen(logIn(EMAIL, PASSWORD)));
    }

    @Test
    public void wrongPasswordAndUnknownEmailAreRefused() {
        signUp("Ann", EMAIL, PASSWORD);

        // A wrong password shows the password error and starts no screen.
        LoginActivity wrongPassword = logIn(EMAIL, "Other1!xy");
        assertEquals(app().getString(R.string.password_doesnot_exists), shownText(wrongPassword, R.id.login_password_error_text));
        assertNull(nextScreen(wrongPassword));

        // For an unknown e-mail only the e-mail error shows, because the password is never
        // checked.
        LoginActivity unknownEmail = logIn("bob@school.test", PASSWORD);
        assertEquals(app().getString(R.string.email_doesnot_exists), shownText(unknownEmail, R.id.login_email_error_text));
        assertNull(nextScreen(unknownEmail));
    }

    @Test
    public void emptyPasswordIsRefused() {
        signUp("Ann", EMAIL, PASSWORD);

        // The empty string reaches the presenter, which answers with password_validation_error
        // rather than with a mismatch.
        LoginActivity login = logIn(EMAIL, "");

        assertEquals(app().getString(R.string.password_validation_error), shownText(login, R.id.login_password_error_text));
        assertNull(nextScreen(login));
    }

    @Test
    public void guestSkipGoesOnWithoutAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Skip needs no account: it sets the skipped flag and creates the guest row that
        // skipAccountResult inserts.
        tap(login, R.id.login_skip_account);

        assertEquals(AVerTourActivity.class, nextScreen(login));
        assertTrue(SignInSharedPref.instance(app()).isSkippedAccount());
        assertNotNull(users().checkUserExists("guestuser@default.com", "guestUserLogin"));
    }

    @Test
    public void onboardingPagesThenSkip() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = onboarding.findViewById(R.id.viewPager_image);

        // Next moves the pager one page forward, from 0 to 1, before Skip leaves the onboarding.
        tap(onboarding, R.id.btn_next);
        assertEquals(1, pager.getCurrentItem());
        tap(onboarding, R.id.txt_skip);

        assertEquals(AVerTourActivity.class, nextScreen(onboarding));
        assertTrue(SignInSharedPref.instance(app()).isSkippedAccount());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenSendOpensTheResetScreen() {
        signUp("Ann", EMAIL, PASSWORD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_forgot_password_text);
        // The intent is kept so that the forgot screen is built from the same extras the log-in
        // screen sent.
        Intent forgotIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class, classOf(forgotIntent));
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, forgotIntent).setup().get();

        // Done alone already checks the e-mail, so the error shows before Send is tapped.
        type(forgot, R.id.forgot_passowrd_email_editTextView, "bob@school.test");
        assertEquals(app().getString(R.string.email_doesnot_exists), shownText(forgot, R.id.forgot_passowrd_email_error_textView));
        // Send with an unknown e-mail starts nothing and leaves the error in place.
        tap(forgot, R.id.send_reset_password_button);
        assertNull(nextScreen(forgot));
        assertEquals(app().getString(R.string.email_doesnot_exists), shownText(forgot, R.id.forgot_passowrd_email_error_textView));
        type(forgot, R.id.forgot_passowrd_email_editTextView, EMAIL);
        // A known e-mail clears the error as soon as Done is pressed.
        assertNull(shownText(forgot, R.id.forgot_passowrd_email_error_textView));
        tap(forgot, R.id.send_reset_password_button);
        assertEquals(NewForgotPasswordActivity.class, nextScreen(forgot));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        signUp("Ann", EMAIL, PASSWORD);
        NewForgotPasswordActivity reset = Robolectric.buildActivity(NewForgotPasswordActivity.class).setup().get();

        type(reset, R.id.sign_up_email_text, EMAIL);
        // The reset screen asks for its DEFAULT_PASSWORD constant before it accepts a new
        // password.
        type(reset, R.id.sign_up_default_password_text, NewForgotPasswordActivity.DEFAULT_PASSWORD);
        type(reset, R.id.sign_up_password_text, "Renewed2!x");
        tap(reset, R.id.create_account_button);

        // A successful reset returns to the log-in screen, stores the new password in a non-plain
        // form and lets it log in.
        assertEquals(LoginActivity.class, nextScreen(reset));
        assertFalse(users().getUserdata(EMAIL, "localLogin").password().contains("Renewed2!x"));
        assertEquals(AVerTourActivity.class, nextScreen(logIn(EMAIL, "Renewed2!x")));
    }

    @Test
    public void newPasswordClearedAfterValidationIsNotSaved() {
        signUp("Ann", EMAIL, PASSWORD);
        NewForgotPasswordActivity reset = Robolectric.buildActivity(NewForgotPasswordActivity.class).setup().get();
        type(reset, R.id.sign_up_email_text, EMAIL);
        type(reset, R.id.sign_up_default_password_text, NewForgotPasswordActivity.DEFAULT_PASSWORD);
        type(reset, R.id.sign_up_password_text, "Renewed2!x");

        ((EditText) reset.findViewById(R.id.sign_up_password_text)).setText("");
        // The field was cleared after its Done check, so the tap has to check the current text
        // again; nothing starts and the original password still logs in.
        tap(reset, R.id.create_account_button);

        assertNull(nextScreen(reset));
        assertEquals(AVerTourActivity.class, nextScreen(logIn(EMAIL, PASSWORD)));
    }

    @Test
    public void signUpEmailChangedToAUsedOneAfterValidationCreatesNoAccount() {
        signUp("Ann", EMAIL, PASSWORD);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.sign_up_username_text, "Bob");
        type(signUp, R.id.sign_up_email_text, "bob@school.test");
        type(signUp, R.id.sign_up_password_text, PASSWORD);

        EditText email = signUp.findViewById(R.id.sign_up_email_text);
        email.requestFocus();
        // The e-mail is changed to an address already in use without pressing Done, so only the
        // check run by the tap can refuse it, and no screen follows.
        email.setText(EMAIL);
        tap(signUp, R.id.create_account_button);

        assertNull(nextScreen(signUp));
    }
}
