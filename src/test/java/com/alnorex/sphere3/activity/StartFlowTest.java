/*
 * Walks the app from its splash screen onward. A new user goes through the EULA shown after the
 * splash delay, then onboarding, the tour and the dashboard; a signed-in user who has seen the
 * tour goes from the EULA straight to the dashboard. Each step builds the next activity from the
 * intent the previous one started, clicks through it, and idles the main looper wherever the code
 * posts work. Account singletons are reset before each test. The last test checks the dashboard
 * tabs and help page, briefly changing a static spec flag and restoring it in a finally block.
 */
package com.alnorex.sphere3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.camera.constant.CameraConstant;
import com.alnorex.sphere3.camera.mgr.CameraManager;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.fragment.CameraListFragment;
import com.alnorex.sphere3.fragment.HelpDialogFragment;
import com.alnorex.sphere3.fragment.LibraryFragment;
import com.alnorex.sphere3.fragment.SettingsFragment;
import com.alnorex.sphere3.pref.AVerTouchSharedPref;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Idling 1.5 seconds of virtual looper time lets the splash's delayed step run, which shows
     * the EULA or starts the next screen.
     */
    private StartUpActivity startAndWaitForSplash() {
        StartUpActivity activity = Robolectric.setupActivity(StartUpActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity;
    }

    @Before
    public void resetSingletons() throws Exception {
        // Keeps sign-ups and stored preferences from one test from changing the route another
        // test's flow takes.
        AccountScreensTest.resetAccountSingletons();
    }

    /** Agrees to the EULA that the splash shows and returns the screen that follows. */
    private Intent agreeToEula(StartUpActivity activity) {
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        // Checks the dialog's message text, not only that some alert is showing, so an unrelated
        // alert can't pass as the EULA.
        assertTrue(shadowOf(eula).getMessage().toString().contains("licence agreement"));
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same alert is still the latest after agreeing, which proves agreeing opened no
        // second alert.
        assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());
        // Returns the intent the splash started after agreement, so callers assert where the flow
        // goes next.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newUserGoesFromEulaToOnboardingThenSkipToTourAndLaterStartsSkipTheEula() {
        // A user with no account who agrees goes on to onboarding.
        Intent onboarding = agreeToEula(startAndWaitForSplash());
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());

        OnboardingActivity onboardingActivity = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        onboardingActivity.findViewById(R.id.txt_skip).performClick();
        Intent tour = shadowOf(onboardingActivity).getNextStartedActivity();
        assertEquals(AVerTourActivity.class.getName(), tour.getComponent().getClassName());

        AVerTourActivity tourActivity = Robolectric.buildActivity(AVerTourActivity.class, tour).setup().get();
        // The tour opens with a welcome dialog. Taking the tour then steps through three next
        // buttons, and the last one starts the dashboard.
        Dialog welcome = ShadowDialog.getLatestDialog();
        welcome.findViewById(R.id.btn_take_tour).performClick();
        tourActivity.findViewById(R.id.btnNext_connect_camera).performClick();
        tourActivity.findViewById(R.id.btnNext_add_camera).performClick();
        tourActivity.findViewById(R.id.btnNext_help_tour).performClick();
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(tourActivity).getNextStartedActivity().getComponent().getClassName());

        // Keeps the first run's EULA so the restart can prove no new alert appeared. The agreement
        // is remembered, and the splash goes on to onboarding and finishes itself.
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        StartUpActivity again = startAndWaitForSplash();
        assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void signedInUserGoesFromEulaToDashboard() {
        AccountScreensTest.signUp("Ann", AccountScreensTest.EMAIL, AccountScreensTest.PASSWORD);
        // Marks the tour as seen, so a signed-in user is routed past onboarding and the tour.
        AVerTouchSharedPref.instance(RuntimeEnvironment.getApplication()).saveAVerTourInfo(true);

        StartUpActivity activity = startAndWaitForSplash();

        // Even a signed-in user sees the EULA here; agreeing leads straight to the dashboard, and
        // the splash finishes.
        assertEquals(DashboardActivity.class.getName(), agreeToEula(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineEndsTheApp() {
        StartUpActivity activity = startAndWaitForSplash();
        // The negative button declines the EULA, and the splash must then finish instead of moving
        // on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashRecreatedBeforeTheDelayShowsTheEulaOnce() {
        // recreate() destroys and rebuilds the splash before its delay has run. After idling,
        // exactly one dialog must have been shown, so the destroyed instance's pending step must
        // not add a second EULA.
        Robolectric.buildActivity(StartUpActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void dashboardTabsSwitchFragmentsAndHelpOpens() {
        // Real UPnP discovery multicasts beyond this machine: the camera tab's other scans are
        // started first, so its own start (which would add UPnP) is refused.
        ((CoreApplication) RuntimeEnvironment.getApplication()).cameraManager()
                .startScan(EnumSet.of(CameraManager.ScanIdx.USB, CameraManager.ScanIdx.IP), () -> { });
        // The dashboard opens on the camera list tab, which is checked first.
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        assertTrue(visibleFragment(dashboard) instanceof CameraListFragment);
        BottomNavigationView tabs = dashboard.findViewById(R.id.bottom_navigation_view);

        tabs.setSelectedItemId(R.id.library_tab);
        assertTrue(visibleFragment(dashboard) instanceof LibraryFragment);
        tabs.setSelectedItemId(R.id.account_tab);
        assertTrue(visibleFragment(dashboard) instanceof SettingsFragment);

        // With the spec flag as it stands, the help button starts WebViewPdfActivity and passes
        // the page address in "extra_url".
        dashboard.findViewById(R.id.btn_settings).performClick();
        Intent helpPage = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WebViewPdfActivity.class.getName(), helpPage.getComponent().getClassName());
        assertNotNull(helpPage.getStringExtra("extra_url"));

        // With the flag false, the same button shows a HelpDialogFragment with three tabs instead.
        // The flag is static, so finally sets it back to true and it can't leak into later tests.
        CameraConstant.SMART_SDC_650_SPEC = false;
        try {
            dashboard.findViewById(R.id.btn_settings).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            HelpDialogFragment help = (HelpDialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("fragment_dialog_display");
            TabLayout helpTabs = help.getView().findViewById(R.id.layout_tabs);
            assertEquals(3, helpTabs.getTabCount());
        } finally {
            CameraConstant.SMART_SDC_650_SPEC = true;
        }
    }

    /**
     * Idles first because a bottom-navigation selection commits its fragment transaction later,
     * and only then reads what fills the container.
     */
    private static Fragment visibleFragment(DashboardActivity dashboard) {
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
