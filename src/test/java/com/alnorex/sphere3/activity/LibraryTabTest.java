/*
 * Drives the dashboard's library tab under Robolectric the way a user would. Each test starts from
 * a fresh dashboard whose library tab lists two new images in the default image folder. It then
 * taps views, popups, dialogs and action-mode entries, and checks the shown texts or the files on
 * disk. Static state that outlives a test (orientation, current library drive, the fragment's
 * filter flags, the sort preference's cached manager) is reset before the activity is built, so
 * one test's choices do not carry into the next. After each tap, settle() alternates looper time
 * and real sleeps so results from worker threads reach the views before assertions read them.
 */
package com.alnorex.sphere3.activity;

import static com.alnorex.sphere3.activity.AccountScreensTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.fragment.AdapterFilesDialogFragment;
import com.alnorex.sphere3.fragment.CameraListFragment;
import com.alnorex.sphere3.fragment.LibraryFragment;
import com.alnorex.sphere3.pref.LibrarySharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's library tab as a user drives it, on files put in the media folder (My Drive).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {

    /**
     * Kept beside the activity so a test can recreate the dashboard through it.
     */
    private ActivityController<DashboardActivity> mDashboardController;
    private DashboardActivity mDashboard;
    /**
     * Files made here appear in the library's "Screen Capture" folder. The video folder is the one
     * shown as "Recording" and is the move target.
     */
    private final File mImages = AppPath.defaultImageFolder();

    @Before
    public void openLibraryTab() throws Exception {
        AccountScreensTest.resetAccountSingletons();
        // A static that keeps its value between tests in one JVM, set to one fixed value so every
        // test sees the same item layout.
        AppConstant.GRIDTOLISTORIENTATION = 1;
        // Clears a drive a previous test chose, such as the Google Drive test's "gmailLogin".
        CoreApplication.setCurrentLibraryDrive(null);
        // LibraryFragment keeps these filter flags in private statics. Reflection sets each back
        // to false so a Recent, Show all or Favourite filter from one test is not still on in the
        // next.
        for (String flag : new String[]{"IS_RECENT_CLICKED", "IS_SHOW_ALL_CLICKED", "IS_FAVORITE_CLICKED"}) {
            Field field = LibraryFragment.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        // Nulls LibrarySharedPref's static "manager" field, which otherwise keeps its value from
        // one test to the next, as after sortByName.
        Field sortPref = LibrarySharedPref.class.getDeclaredField("manager");
        sortPref.setAccessible(true);
        sortPref.set(null, null);
        // mkdirs returns false when the folder already exists, so a folder left from a run fails
        // here. Because of &&, the video folder is not attempted if the image folder fails.
        assertTrue(mImages.mkdirs() && AppPath.defaultVideoFolder().mkdirs());
        // Both fixtures are dated now, so they count as recent for the Recent filter.
        file("beach.jpg", 0);
        file("apple.png", 0);
        mDashboardController = Robolectric.buildActivity(DashboardActivity.class).setup();
        mDashboard = mDashboardController.get();
        ((BottomNavigationView) mDashboard.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.library_tab);
        // Settling first lets the tab make its permission request before grantAskedPermissions
        // reads it.
        settle();
        grantAskedPermissions();
    }

    /** The user allows what the library asks for (media access); it then lists the media folder. */
    private void grantAskedPermissions() throws InterruptedException {
        ShadowActivity.PermissionsRequest asked = shadowOf(mDashboard).getLastRequestedPermission();
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // permission in the last request is granted.
        mDashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        settle();
    }

    private File file(String name, int daysOld) throws Exception {
        File file = new File(mImages, name);
        // createNewFile returns false for an existing file, so a duplicate name fails the test.
        assertTrue(file.createNewFile());
        // The L suffix makes the product a long: 10 days gives 864,000,000 ms before now. Zero
        // days keeps the file at the current time.
        assertTrue(file.setLastModified(System.currentTimeMillis() - daysOld * 86_400_000L));
        return file;
    }

    /** Lets the presenter's worker threads end and their results reach the screen. */
    private void settle() throws InterruptedException {
        // Fifteen rounds give about 1.5 s of main-looper clock and 450 ms of wall time. The real
        // sleeps let background threads post their results, and the next idle runs them.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** A user's tap, a second after the last one. */
    private void tap(View view) throws InterruptedException {
        // Advances the looper clock a full second before the click, so taps in quick succession
        // still reach the app a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        settle();
    }

    private void tap(int id) throws InterruptedException {
        tap(mDashboard.findViewById(id));
    }

    /** The shown texts under a view, in order. */
    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree. Empty texts are skipped. The walk is
        // depth-first with a parent's text before its children's. EditText is a TextView, so typed
        // text counts too.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            // The instanceof test sits in the loop condition, so a view that is not a group runs
            // zero iterations.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private List<String> shown() {
        // Only texts under the fragment container are collected.
        return texts(mDashboard.findViewById(R.id.fragment_container), new ArrayList<>());
    }

    private static View named(View root, String name) {
        // Only a TextView with id edit_txt_camera_name matches, so the same name in a title or
        // search box is ignored. Unlike texts(), this search also looks inside hidden views. It
        // returns the first match depth-first, or null.
        if (root instanceof TextView && name.contentEquals(((TextView) root).getText()) && root.getId() == R.id.edit_txt_camera_name) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = named(((ViewGroup) root).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    /** A view of the grid item or list row that shows this name. */
    private View item(String name, int id) {
        // If the name is not found, row is null and the loop throws NullPointerException.
        View row = named(mDashboard.findViewById(R.id.fragment_container), name);
        // Climbs from the name label through its parents until one contains the wanted id, which
        // is the item's own view.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    private View thumbnail(String name) {
        View grid = item(name, R.id.img_card_bg);
        return grid != null ? grid : item(name, R.id.imgview_thumbnail);
    }

    private View popup() {
        // The sort menu and each item's menu are popup windows. This returns the content of the
        // most recent one shown anywhere in the app.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void browseIntoAFolderAndBack() throws Exception {
        // The top level shows a "Folders" heading with both local folders.
        assertTrue(shown().containsAll(List.of("Folders", "Screen Capture", "Recording")));
        tap(thumbnail("Screen Capture"));
        // After opening a folder, the title bar names it.
        assertEquals("Screen Capture", ((TextView) mDashboard.findViewById(R.id.txt_fragment_name)).getText().toString());
        assertTrue(shown().containsAll(List.of("apple.png", "beach.jpg")));
        tap(R.id.btn_back);
        assertTrue(shown().contains("Recording"));
        // Back returns to the top level, where files are no longer listed one by one.
        assertFalse(shown().contains("beach.jpg"));
    }

    @Test
    public void recentShowsANewFileAndNotAnOldOne() throws Exception {
        // Ten days old, against two files dated now. The test expects the Recent filter to drop
        // only this one.
        file("old.jpg", 10);
        tap(R.id.btn_recent);
        assertTrue(shown().contains("beach.jpg"));
        assertFalse(shown().contains("old.jpg"));
    }

    @Test
    public void markAndListAFavourite() throws Exception {
        tap(thumbnail("Screen Capture"));
        // The bookmark icon on beach.jpg's row marks it as a favourite. apple.png stays unmarked.
        tap(item("beach.jpg", R.id.imgview_bookmark));
        tap(R.id.btn_back);
        tap(R.id.btn_favorite_cameras);
        assertTrue(shown().contains("beach.jpg"));
        assertFalse(shown().contains("apple.png"));
    }

    @Test
    public void aFavouriteRenamedToATakenNameStaysItself() throws Exception {
        // A file already holding the name the rename asks for.
        file("shore.jpg", 0);
        tap(thumbnail("Screen Capture"));
        tap(item("beach.jpg", R.id.imgview_bookmark));
        tap(R.id.btn_back);
        tap(R.id.btn_favorite_cameras);
        // The rename is started from the favourites list, not from the folder.
        menu("beach.jpg", R.id.txt_edit_name);
        ((EditText) dialog(R.id.edittxt_edit_name)).setText("shore");
        tap(dialog(R.id.btn_edit_name));
        // The test expects the favourite to keep its name, and the existing shore.jpg, which is
        // not a favourite, is not listed.
        assertTrue(shown().contains("beach.jpg"));
        assertFalse(shown().contains("shore.jpg"));
    }

    @Test
    public void googleDriveAsCurrentDriveWithNoGoogleSignInOpensTheLocalLibrary() throws Exception {
        // The current drive is Google Drive, but no Google account is signed in.
        CoreApplication.setCurrentLibraryDrive("gmailLogin");
        BottomNavigationView tabs = mDashboard.findViewById(R.id.bottom_navigation_view);
        // Switching away and back makes the dashboard build the library again with that drive. The
        // local folders are expected.
        tabs.setSelectedItemId(R.id.camera_tab);
        tabs.setSelectedItemId(R.id.library_tab);
        settle();
        assertTrue(shown().containsAll(List.of("Folders", "Screen Capture")));
    }

    @Test
    public void sortByName() throws Exception {
        tap(thumbnail("Screen Capture"));
        tap(R.id.btn_sort_list);
        // Picks "alphabetically" in the sort popup.
        tap(popup().findViewById(R.id.radiobtn_alphabetically));
        List<String> names = shown();
        // indexOf gives each name's position in display order, so apple.png must come before
        // beach.jpg.
        assertTrue(names.indexOf("apple.png") < names.indexOf("beach.jpg"));
    }

    /** Opens the item's menu and taps one of its entries. */
    private void menu(String name, int entry) throws InterruptedException {
        // The info button on an item opens that item's popup menu.
        tap(item(name, R.id.btn_camera_info));
        tap(popup().findViewById(entry));
    }

    private View dialog(int id) {
        // Reads from the most recently created dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void renameMoveAndDeleteChangeTheFiles() throws Exception {
        tap(thumbnail("Screen Capture"));
        menu("beach.jpg", R.id.txt_edit_name);
        ((EditText) dialog(R.id.edittxt_edit_name)).setText("shore");
        tap(dialog(R.id.btn_edit_name));
        assertTrue(new File(mImages, "shore.jpg").exists() && !new File(mImages, "beach.jpg").exists());
        assertTrue(shown().contains("shore.jpg"));

        menu("shore.jpg", R.id.txt_move);
        // The move dialog is found by its fragment tag. Settling afterwards lets its folder list
        // load before it is searched.
        AdapterFilesDialogFragment move = (AdapterFilesDialogFragment) mDashboard.getSupportFragmentManager().findFragmentByTag("fragment_dialog_display");
        settle();
        View recording = named(move.getView(), "Recording");
        // The select icon sits in the view two levels above the "Recording" label.
        tap(((ViewGroup) recording.getParent().getParent()).findViewById(R.id.imgview_select_thumbnail));
        tap(move.getView().findViewById(R.id.btn_select_done));
        // The file must now exist only in the video folder.
        assertTrue(new File(AppPath.defaultVideoFolder(), "shore.jpg").exists() && !new File(mImages, "shore.jpg").exists());

        menu("apple.png", R.id.txt_delete);
        // Confirms the delete dialog.
        tap(dialog(R.id.btn_delete));
        assertFalse(new File(mImages, "apple.png").exists());
        assertFalse(shown().contains("apple.png"));
    }

    @Test
    public void browsingAndMovingAgainStartNoMoreThumbnailLoaders() throws Exception {
        tap(thumbnail("Screen Capture"));
        menu("beach.jpg", R.id.txt_move);
        // Counts live threads named Picasso-Dispatcher once the move dialog has opened once.
        // Opening it again after browsing must leave the count the same.
        long loaders = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
        ((AdapterFilesDialogFragment) mDashboard.getSupportFragmentManager().findFragmentByTag("fragment_dialog_display")).dismiss();
        tap(R.id.btn_back);
        tap(thumbnail("Screen Capture"));
        menu("beach.jpg", R.id.txt_move);

        assertEquals(loaders, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count());
    }

    @Test
    public void searchFindsAFileAndReportsNoneForAMissingName() throws Exception {
        tap(R.id.btn_search);
        EditText search = mDashboard.findViewById(R.id.edt_search);
        search.setText("beach");
        // Acts as pressing the keyboard's search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        List<String> found = texts(mDashboard.findViewById(R.id.recyclerview_search), new ArrayList<>());
        // An exact list: only beach.jpg is shown in the results for "beach".
        assertEquals(List.of("beach.jpg"), found);
        search.setText("zebra");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // A name with no match shows the not-found view.
        assertEquals(View.VISIBLE, mDashboard.findViewById(R.id.search_not_found).getVisibility());
    }

    @Test
    public void theDashboardRecreatedDuringASearchShowsTheCameraListWithItsTitleBar() throws Exception {
        tap(R.id.btn_search);
        // recreate() destroys and rebuilds the activity as a configuration change would.
        mDashboard = mDashboardController.recreate().get(); // the search's context and location are not kept
        settle();
        assertEquals(View.VISIBLE, mDashboard.findViewById(R.id.layout_top).getVisibility());
        // After recreation the container holds the camera list, not the search.
        assertTrue(mDashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CameraListFragment);
    }

    @Test
    public void anImageOpensFullScreenAndAPdfOpensAndJoinsQuickAccess() throws Exception {
        file("notes.pdf", 0);
        tap(thumbnail("Screen Capture"));
        tap(thumbnail("beach.jpg"));
        // Pops the intent the tap started. Building ImageFullViewActivity from it checks that the
        // intent is enough to show the image.
        Intent view = shadowOf(mDashboard).getNextStartedActivity();
        ImageFullViewActivity full = Robolectric.buildActivity(ImageFullViewActivity.class, view).setup().get();
        settle();
        assertEquals(View.VISIBLE, full.findViewById(R.id.image_full_view).getVisibility());

        // Tapped in the same folder: a PDF starts an ACTION_VIEW intent typed application/pdf
        // rather than the image viewer.
        tap(thumbnail("notes.pdf"));
        Intent pdf = shadowOf(mDashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        tap(R.id.btn_back);
        // Back at the top level, the opened PDF is listed under "Quick Access".
        assertTrue(shown().containsAll(List.of("Quick Access", "notes.pdf")));
    }

    /** Taps Select, then the named files, then the action mode's entry. */
    private void selectAnd(String entry, String... names) throws Exception {
        // Select mode makes the following thumbnail taps select items instead of opening them.
        tap(R.id.btn_select);
        for (String name : names) {
            tap(thumbnail(name));
        }
        // The fragment keeps its action mode in a private field. The entry is found by title and
        // passed to onActionItemClicked directly. No matching title means nothing is invoked, and
        // each matching title is invoked.
        Field modeField = LibraryFragment.class.getDeclaredField("mActionMode");
        modeField.setAccessible(true);
        LibraryFragment library = (LibraryFragment) mDashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ActionMode mode = (ActionMode) modeField.get(library);
        for (int i = 0; i < mode.getMenu().size(); i++) {
            if (entry.contentEquals(mode.getMenu().getItem(i).getTitle())) {
                library.onActionItemClicked(mode, mode.getMenu().getItem(i));
            }
        }
        settle();
    }

    @Test
    public void severalSelectedFilesAreDeletedAndAnEmptyUploadIsRefused() throws Exception {
        tap(thumbnail("Screen Capture"));
        selectAnd("Delete", "beach.jpg", "apple.png");
        tap(dialog(R.id.btn_delete));
        // An empty list means both files are gone; the folder itself stays.
        assertEquals(0, mImages.list().length);

        // No names are given, so nothing is selected and the upload is refused with a toast.
        selectAnd("Upload");
        assertEquals(app().getString(R.string.please_select_files_to_upload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledYouTubeSignInIsNotAskedAgain() throws Exception {
        // A video, so the upload dialog offers YouTube sign-in.
        file("clip.mp4", 0);
        tap(thumbnail("Screen Capture"));
        selectAnd("Upload", "clip.mp4");
        tap(dialog(R.id.login_with_youtube_btn));
        ShadowActivity.IntentForResult signIn = shadowOf(mDashboard).getNextStartedActivityForResult();
        // The request code shows that this started activity is the YouTube sign-in.
        assertEquals(AppConstant.GSUITE_SIGN_IN_FOR_YOUTUBE, signIn.requestCode);

        // Delivers a cancelled result with no data to the dashboard's onActivityResult.
        shadowOf(mDashboard).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        settle();

        // Drains every remaining started-for-result intent; none may be another YouTube sign-in.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(mDashboard).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(AppConstant.GSUITE_SIGN_IN_FOR_YOUTUBE, next.requestCode);
        }
        assertEquals(app().getString(R.string.sign_up_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePromptDeletesBothUploadedFiles() throws Exception {
        // Two captures the camera screen has uploaded, queued as its upload callbacks queue them.
        for (String name : new String[]{"beach.jpg", "apple.png"}) {
            // Queues both image paths for deletion, as the camera screen does after uploading.
            CoreApplication.getsInstance().updateFilePathToDelete(new File(mImages, name).getPath(), false);
        }
        ((BottomNavigationView) mDashboard.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.library_tab);
        settle();
        tap(dialog(R.id.btn_delete));
        assertEquals(0, mImages.list().length);
        // Confirming the prompt deletes both files and leaves the queue empty.
        assertTrue(CoreApplication.getsInstance().getFilepathForDeletion().isEmpty());
    }

    @Test
    public void oneDriveListsAFolderTakesAnUploadAndDeletesIt() throws Exception {
        tap(thumbnail("Screen Capture"));
        selectAnd("Upload", "beach.jpg");
        tap(dialog(R.id.login_with_microsoft_btn));
        // The Microsoft sign-in is expected to upload into onedrive/AVer under the app's files
        // directory.
        File uploaded = new File(app().getFilesDir(), "onedrive/AVer/beach.jpg");
        assertTrue(uploaded.exists());

        // OneDrive made the default drive, as the settings tab's drive choice stores it.
        SignInSharedPref.instance(app()).setDefaultDrive("microsoftLogin");
        ((BottomNavigationView) mDashboard.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.camera_tab);
        ((BottomNavigationView) mDashboard.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.library_tab);
        settle();
        assertTrue(shown().containsAll(List.of("One Drive", "Folders", "AVer", "DCIM")));
        tap(thumbnail("AVer"));
        assertTrue(shown().contains("beach.jpg"));
        menu("beach.jpg", R.id.txt_delete);
        tap(dialog(R.id.btn_delete));
        // Deleting from the One Drive listing removes the uploaded file.
        assertFalse(uploaded.exists());
    }
}
