/*
 * Runs the dashboard's account and settings screens under Robolectric as a signed-up local user.
 * AccountScreensTest's helpers do the typing, tapping and logging in, and provide the next started
 * screen and the user table. Each test starts at the manage-account screen opened from the account
 * tab. Tests check toasts, the stored user row, the next screen and the address a web page
 * activity loads. tapAndSettle idles the main looper before and after each tap, so queued work and
 * the tap's own results are done before assertions.
 */
package com.alnorex.sphere3.activity;

import static com.alnorex.sphere3.activity.AccountScreensTest.EMAIL;
import static com.alnorex.sphere3.activity.AccountScreensTest.PASSWORD;
import static com.alnorex.sphere3.activity.AccountScreensTest.app;
import static com.alnorex.sphere3.activity.AccountScreensTest.logIn;
import static com.alnorex.sphere3.activity.AccountScreensTest.nextScreen;
import static com.alnorex.sphere3.activity.AccountScreensTest.shownText;
import static com.alnorex.sphere3.activity.AccountScreensTest.tap;
import static com.alnorex.sphere3.activity.AccountScreensTest.type;
import static com.alnorex.sphere3.activity.AccountScreensTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The settings tab of the dashboard, reached as a signed-up user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private DashboardActivity mDashboard;

    @Before
    public void openSettingsTab() throws Exception {
        AccountScreensTest.resetAccountSingletons();
        // Creates the local account every test uses.
        AccountScreensTest.signUp("Ann", EMAIL, PASSWORD);
        mDashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((BottomNavigationView) mDashboard.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.account_tab);
        // Every test begins on the manage-account screen.
        tapAndSettle(R.id.txt_manage_account);
    }

    private void tapAndSettle(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        tap(mDashboard, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changePasswordThenLogOutAndLogInWithTheNewOne() {
        tapAndSettle(R.id.txt_change_password);
        type(mDashboard, R.id.edittxt_save_current_pass, PASSWORD);
        type(mDashboard, R.id.edittxt_save_new_password, "Changed2!x");
        tapAndSettle(R.id.btn_save_password);
        assertEquals(app().getString(R.string.save_password_successfully), ShadowToast.getTextOfLatestToast());
        // The stored password must not contain the new one as typed.
        assertFalse(users().getUserdata(EMAIL, "localLogin").password().contains("Changed2!x"));

        tapAndSettle(R.id.btn_log_out);

        assertEquals(LoginActivity.class, nextScreen(mDashboard));
        // Logging out leads to login, and the new password then gets past it to the tour screen.
        assertEquals(AVerTourActivity.class, nextScreen(logIn(EMAIL, "Changed2!x")));
    }

    @Test
    public void deleteProfileRemovesTheAccount() throws InterruptedException {
        // A second account, to check that deleting the profile removes only the signed-in one.
        users().insert(new UserData("bo@example.com", "Other2!x", "Bo", "localLogin", true, "localLogin", null, null, null, null, null));
        tapAndSettle(R.id.txt_delete_your_profile);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();

        assertEquals(LoginActivity.class, nextScreen(mDashboard));
        // Removal runs off the main thread, so this polls up to 50 times 20 ms, about one second,
        // for the row to go.
        for (int i = 0; i < 50 && users().getUserdata(EMAIL, "localLogin") != null; i++) {
            Thread.sleep(20);
        }
        // Logging in again fails with the unknown-email error.
        assertEquals(app().getString(R.string.email_doesnot_exists), shownText(logIn(EMAIL, PASSWORD), R.id.login_email_error_text));
        // Another account on the device stays.
        assertEquals("Bo", users().getUserdata("bo@example.com", "localLogin").userName());
    }

    @Test
    public void defaultDriveChoiceIsKept() {
        // Back leaves manage-account for the settings list, where the drive, privacy and terms
        // entries are.
        mDashboard.findViewById(R.id.btn_back).performClick();
        tapAndSettle(R.id.txt_manage_drive);
        mDashboard.findViewById(R.id.radio_btn_google_drive).performClick();
        tapAndSettle(R.id.btn_apply);

        // Reopening the drive screen checks that the choice was kept, both on screen and in the
        // user's row.
        tapAndSettle(R.id.txt_manage_drive);

        assertTrue(((RadioButton) mDashboard.findViewById(R.id.radio_btn_google_drive)).isChecked());
        assertEquals("gmailLogin", users().getUserdata(EMAIL, "localLogin").defaultDrive());
    }

    @Test
    public void aboutPagesLoadTheirAddresses() throws IOException {
        mDashboard.findViewById(R.id.btn_back).performClick();
        tapAndSettle(R.id.txt_privacy_policy);
        // The privacy entry starts a page activity that loads pdf.js's viewer from assets with the
        // policy PDF as its file parameter.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=file:///android_asset/privacy_policy/smart_sdc_650_privacy_policy_information.pdf",
                loadedAddress(shadowOf(mDashboard).getNextStartedActivity()));
        // The page it loads is pdf.js's viewer, packed with the assets with the library it loads.
        assertTrue(asset("pdfjs/web/viewer.html").contains("<script src=\"../build/pdf.js\"></script>"));
        assertTrue(asset("pdfjs/build/pdf.js").contains("pdf.worker.js"));
        // A PDF file begins with the bytes "%PDF".
        assertTrue(asset("privacy_policy/smart_sdc_650_privacy_policy_information.pdf").startsWith("%PDF"));
        tapAndSettle(R.id.txt_terms_of_service);
        assertEquals("https://www.vendor.example/touch-terms-of-service", loadedAddress(shadowOf(mDashboard).getNextStartedActivity()));
    }

    private static String asset(String path) throws IOException {
        try (InputStream in = app().getAssets().open(path)) {
            // ISO-8859-1 maps every byte to one character, so binary assets read without decoding
            // errors.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static String loadedAddress(Intent intent) {
        // Builds the started page activity from its intent and reads the last URL its WebView
        // loaded, through Robolectric's shadow.
        WebViewPdfActivity page = Robolectric.buildActivity(WebViewPdfActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
