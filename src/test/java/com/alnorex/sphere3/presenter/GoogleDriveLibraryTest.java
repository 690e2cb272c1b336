package com.alnorex.sphere3.presenter;

import static com.alnorex.sphere3.host.CloudHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alnorex.googleapistandin.GoogleApiStandIn;
import com.alnorex.sphere3.callback.GDriveUploadCallback;
import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.host.CloudHost;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.http.GDriveUpload;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.mvx.LibraryPageMVX;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's Google Drive (through LibraryPresenter, which the library tab calls) and the
 * upload to Drive, against the Drive stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveLibraryTest {

    /**
     * The content is only compared byte for byte after the round trip, never opened as an image.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
    /**
     * Concurrent because the proxy view may record from whichever thread calls it back, while the
     * test thread reads and removes entries.
     */
    private final Map<String, Object[]> mCalls = new ConcurrentHashMap<>();
    private final Context mContext = RuntimeEnvironment.getApplication();
    private GoogleApiStandIn mGoogle;
    private Drive mDrive;

    @Before
    public void signInToDrive() throws Exception {
        mGoogle = CloudHost.startGoogle();
        new GsuiteLogin(mContext).signUpWithGmailAccountSelected(CloudHost.googleSignInReply());
        // Sign-in completes in the background, so the Drive client is fetched only once a token
        // exists.
        await(() -> GsuiteLogin.getGoogleAccessToken() != null);
        mDrive = GsuiteLogin.getGoogleDriveApiInstance();
    }

    @After
    public void stopGoogle() {
        mGoogle.stop();
    }

    private Object[] awaitCall(String method) throws InterruptedException {
        await(() -> mCalls.containsKey(method));
        // remove rather than get, so a later wait for the same name needs a new call and does not
        // see the old one. The two onSuccessOfMoveLocalDriveFiles waits below depend on this.
        return mCalls.remove(method);
    }

    private JsonObject stored(String id) {
        // Returns null when no stored Drive entry has that id; the delete check relies on this.
        return mGoogle.driveFiles().stream().filter(file -> file.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    @Test
    public void aDriveFolderListsAndAFileIsRenamedMovedStarredAndDeleted() throws Exception {
        String trips = mDrive.files().create(new File().setName("Trips").setMimeType("application/vnd.google-apps.folder")).execute().getId();
        mDrive.files().create(new File().setName("board.jpg"), new ByteArrayContent("image/jpeg", PHOTO)).execute();
        LibraryPresenter library = new LibraryPresenter(mContext, CloudHost.recordingView(LibraryPageMVX.View.class, mCalls));

        // The recorded arguments are read by position: the test expects folders at index 1 and
        // files at index 2. With one folder and one file made above, each list's first element is
        // the one created.
        library.getAllFilesFolderFromGdrive(null, false, false);
        Object[] shown = awaitCall("showAllFilesFolderFromGdrive");
        assertEquals("Trips", ((GoogleDriveFileModel) ((List<?>) shown[1]).get(0)).getFileName());
        GoogleDriveFileModel board = (GoogleDriveFileModel) ((List<?>) shown[2]).get(0);

        // Only the base name is passed; the stored name plan.jpg shows the presenter keeps the
        // .jpg extension.
        library.renameGoogleFileFolders(board, "plan", false);
        awaitCall("onSuccessOfMoveLocalDriveFiles");
        assertEquals("plan.jpg", stored(board.getFileID()).get("name").getAsString());

        library.moveGoogleDriveFiles(board.getFileID(), trips, "plan.jpg", false);
        awaitCall("onSuccessOfMoveLocalDriveFiles");
        // The folder listing returns its entries as FileData, not GoogleDriveFileModel, so the
        // cast differs from the root listing.
        library.showGDriveFolderContent(trips, false);
        List<?> inTrips = (List<?>) awaitCall("showAllFilesOfAverFolderFromGdrive")[1];
        assertEquals("plan.jpg", ((FileData) inTrips.get(0)).fileName());

        // The file is starred through the Drive client, not the presenter, so getFavoriteData must
        // find it from Drive's own starred flag.
        mDrive.files().update(board.getFileID(), new File().setStarred(true)).execute();
        library.getFavoriteData("Google Drive");
        List<?> favourites = (List<?>) awaitCall("showFavoriteData")[0];
        assertEquals(board.getFileID(), ((GoogleDriveFileModel) favourites.get(0)).getFileID());

        library.deleteDriveFilesFolder(board, false);
        assertEquals(board.getFileID(), awaitCall("deleteSuccessResponse")[1]);
        assertNull(stored(board.getFileID()));
    }

    @Test
    public void anUploadLandsInTheDcimFolderOnDrive() throws Exception {
        String dcim = mDrive.files().create(new File().setName("DCIM").setMimeType("application/vnd.google-apps.folder")).execute().getId();
        // Sets the DCIM folder as the app's upload target before the upload reads it from the
        // prefs.
        SignInSharedPref.instance(mContext).setGdriveAverFolderId(dcim);
        java.io.File capture = new java.io.File(mContext.getFilesDir(), "Screen1.jpg");
        Files.write(capture.toPath(), PHOTO);

        ArrayList<String> paths = new ArrayList<>();
        paths.add(capture.getPath());
        // The recording view stands in for the upload callback, so its success and failure calls
        // land in mCalls.
        new GDriveUpload(mContext, mDrive, null, paths, CloudHost.recordingView(GDriveUploadCallback.class, mCalls)).execute();

        File uploaded = (File) awaitCall("onSuccessfulUpload")[0];
        assertArrayEquals(PHOTO, Files.readAllBytes(mGoogle.contentOf(uploaded.getId()).toPath()));
        assertEquals(dcim, stored(uploaded.getId()).getAsJsonArray("parents").get(0).getAsString());
        assertEquals("image/jpeg", stored(uploaded.getId()).get("mimeType").getAsString());
        // The failure callback must not have been recorded at all, not merely followed by a
        // success.
        assertFalse(mCalls.containsKey("onFailureUpload"));
    }
}
