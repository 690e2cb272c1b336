/*
 * Runs the app's database and the camera managers built on it inside Robolectric, checking that
 * what one call stores a later call reads back. Each test builds its own email from
 * System.nanoTime, so rows other tests leave in the same database never match its queries. The
 * camera managers are created afresh between a write and its read, so a value seen must have been
 * stored rather than held in one object. The time-zone test changes the process-wide default and
 * restores it in finally, so later tests see the original zone.
 */
package com.alnorex.sphere3.db;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alnorex.sphere3.db.camera.entity.FavCamera;
import com.alnorex.sphere3.db.camera.mgr.CameraPasscodeMgr;
import com.alnorex.sphere3.db.camera.mgr.FavCameraMgr;
import com.alnorex.sphere3.db.camera.mgr.PresetCameraIpMgr;
import com.alnorex.sphere3.db.file.dao.FileDataDao;
import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.db.user.dao.UserDataDao;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.google.common.net.InetAddresses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AVerDatabaseTest {

    /**
     * Robolectric's application, which is the context passed to every database and manager call
     * here.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void storesFindsAndChangesUsers() {
        UserDataDao dao = AVerDatabase.instance(mContext).userDataDao();
        // A unique email keeps this user apart from rows other tests left behind.
        String email = "teacher" + System.nanoTime() + "@school.test";
        dao.insert(new UserData(email, "Secret1!", "Ann", "localLogin", false, "localLogin", null, null, null, null, null));

        // The user row is found by email and login type together, as the next lookup shows.
        assertEquals("Ann", dao.getUserdata(email, "localLogin").userName());
        // The same email under another login type has no row, so the lookup returns null.
        assertNull(dao.getUserdata(email, "gmailLogin"));
        // The password is changed in place for that email and login type, and the next read sees
        // the new value.
        dao.updateUserPassword(email, "localLogin", "Changed2!");
        assertEquals("Changed2!", dao.getUserdata(email, "localLogin").password());
        // isUserExistsInDB returns the email when any of the three given login types has a row,
        // here localLogin in the middle. It returns null when none of them has a row.
        assertEquals(email, dao.isUserExistsInDB(email, "gmailLogin", "localLogin", "microsoftLogin"));
        assertNull(dao.isUserExistsInDB(email, "gmailLogin", "oneDriveLogin", "microsoftLogin"));
    }

    @Test
    public void storesFavouriteAndQuickAccessFiles() {
        FileDataDao dao = AVerDatabase.instance(mContext).fileDataDao();
        String email = "files" + System.nanoTime() + "@school.test";
        // The file starts out neither favourite nor quick access (the four false flags) and
        // belongs to this test's email.
        dao.insert(new FileData("f1", "root", "board.png", "localLogin", "image/png", new Date(), new Date(),
                null, "/sdcard/board.png", null, false, false, false, false, 1, email, 10, 10));

        assertFalse(dao.getFavoriteStatus("f1", email));
        // updateFile's flag sets the favourite status that getFavoriteStatus reads.
        dao.updateFile("f1", true, email);
        dao.updateQuickAccess("f1", true, email);
        assertTrue(dao.getFavoriteStatus("f1", email));
        // Both lists are filtered by drive type, flag value and email, so only this test's single
        // file can be counted.
        assertEquals(1, dao.getFavoriteFilesBasedOnDriveTypeAndEmailID("localLogin", true, email).size());
        assertEquals(1, dao.getQuickAccessFiles("localLogin", true, email).size());
        // The delete returns the number of rows removed, which is one for the unique file id and
        // email.
        assertEquals(1, dao.deleteFileByFileId("f1", email));
    }

    @Test
    public void fileDateReadsBackUnchangedOutsideIst() {
        // The default time zone is global to the process, so it is saved here and restored in
        // finally.
        TimeZone saved = TimeZone.getDefault();
        // With a zone other than the usual test default, any zone-based conversion when storing or
        // reading would move the instant read back.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            FileDataDao dao = AVerDatabase.instance(mContext).fileDataDao();
            String email = "dates" + System.nanoTime() + "@school.test";
            // A fixed millisecond instant makes the equality check exact.
            Date modified = new Date(1_700_000_000_000L);
            // The third flag is true, which puts this file among the quick-access files it is read
            // back from.
            dao.insert(new FileData("f2", "root", "board.png", "localLogin", "image/png", modified, modified,
                    null, "/sdcard/board.png", null, false, false, true, false, 1, email, 10, 10));
            assertEquals(modified, dao.getQuickAccessFiles("localLogin", true, email).get(0).modifiedDateAndTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void cameraManagersKeepFavouritesPasscodesAndPresetIps() {
        // New manager objects are made for the reads, so each contains or query goes to storage
        // rather than to an earlier object's state.
        FavCameraMgr favs = new FavCameraMgr(mContext);
        // Setting the favourite to true adds the camera and setting it to false removes it. The
        // camera is matched by its uuid.
        favs.setFavorite(new FavCamera("uuid-1", "00:11:22:33:44:55", "Room 1"), true);
        assertTrue(new FavCameraMgr(mContext).contains("uuid-1"));
        favs.setFavorite(new FavCamera("uuid-1", "00:11:22:33:44:55", "Room 1"), false);
        assertFalse(new FavCameraMgr(mContext).contains("uuid-1"));

        CameraPasscodeMgr passcodes = new CameraPasscodeMgr(mContext);
        // An unknown camera's passcode comes back as the empty string, not as null.
        assertEquals("", passcodes.query("uuid-2"));
        passcodes.setPasscode("uuid-2", "00:11:22:33:44:66", "1234");
        assertEquals("1234", new CameraPasscodeMgr(mContext).query("uuid-2"));

        // Guava parses the literal directly, with no name lookup.
        InetAddress ip = InetAddresses.forString("127.0.0.1");
        new PresetCameraIpMgr(mContext).addIP(ip);
        PresetCameraIpMgr presets = new PresetCameraIpMgr(mContext);
        assertTrue(presets.getIpList().contains(ip));
        presets.removeIP(ip);
        // Removal is persisted too: a fresh manager no longer lists the address.
        assertFalse(new PresetCameraIpMgr(mContext).getIpList().contains(ip));
    }
}
