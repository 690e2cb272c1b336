/*
 * Drives the log-in screen under Robolectric and checks what each sign-in leaves behind. The
 * Google path clicks the button, answers the started activity with CloudHost.googleSignInReply,
 * and then polls the GoogleApiStandIn's recorded Drive files and the app database. The Microsoft
 * path checks the stored account straight after the click. It then builds a OneDrive client and
 * hands it to a LibraryPresenter whose view calls are recorded in a map. Results arrive from other
 * threads, so outcomes are polled with await rather than asserted at once.
 */
package com.alnorex.sphere3.activity;

import static com.alnorex.sphere3.host.CloudHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alnorex.googleapistandin.GoogleApiStandIn;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.OneDriveCallback;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.mvx.LibraryPageMVX;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.LibraryPresenter;
import com.alnorex.sphere3.host.ShadowPublicClientApplication;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.host.CloudHost;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.gson.JsonObject;

import org.junit.After;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Signing in with Google and with Microsoft from the log-in screen, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {

    /**
     * A new one is started before and stopped after every test, so Drive files never carry from
     * one test to the next.
     */
    private GoogleApiStandIn mGoogle;

    @Before
    public void startGoogle() throws Exception {
        mGoogle = CloudHost.startGoogle();
    }

    @After
    public void stopGoogle() {
        mGoogle.stop();
    }

    @Test
    public void googleSignInStoresTheAccountAndCreatesTheDcimFolder() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_google_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The click must start an activity for a result with request code 9001; receiveResult
        // below answers that same recorded request.
        assertEquals(9001, request.requestCode);

        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, CloudHost.googleSignInReply());

        // The folder is created off the main thread, so the test waits for a DCIM entry before
        // reading driveFiles; get(0) takes it as the only file the sign-in created.
        await(() -> CloudHost.hasFile(mGoogle, "DCIM"));
        JsonObject folder = mGoogle.driveFiles().get(0);
        assertEquals("application/vnd.google-apps.folder", folder.get("mimeType").getAsString());
        assertEquals("root", folder.getAsJsonArray("parents").get(0).getAsString());
        // The parent folder id is stored only after the Drive call returns, so it is also polled;
        // it must equal the id Drive gave the new folder.
        await(() -> folder.get("id").getAsString().equals(AVerDatabase.instance(RuntimeEnvironment.getApplication())
                .userDataDao().getParentFolderID(CloudHost.GOOGLE_ACCOUNT, "gmailLogin")));
    }

    @Test
    public void googleSignInKeepsTheDcimFolderAlreadyOnDrive() throws Exception {
        // Seeds DCIM before sign-in through a Drive client pointed at the same rootUrl, with a
        // constant bearer header, so sign-in meets an existing folder.
        String dcim = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), request -> request.getHeaders().setAuthorization("Bearer t"))
                .setRootUrl(mGoogle.rootUrl()).build().files()
                .create(new com.google.api.services.drive.model.File().setName("DCIM").setMimeType("application/vnd.google-apps.folder")).execute().getId();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_google_btn).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, CloudHost.googleSignInReply());

        // Passing needs the sign-in to store the seeded id, and the size check that follows proves
        // no second DCIM was created.
        await(() -> dcim.equals(SignInSharedPref.instance(login).getGDriveAverFolderId()));
        assertEquals(1, mGoogle.driveFiles().size());
    }

    @Test
    public void microsoftSignInThenTheOneDriveListing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_microsoft_btn).performClick();
        // No await here: the user row and the signed-in credentials are already written by the
        // time performClick returns.
        assertNotNull(AVerDatabase.instance(login).userDataDao().isUserExistsInDB(ShadowPublicClientApplication.ACCOUNT, "microsoftLogin"));
        assertEquals(ShadowPublicClientApplication.ACCOUNT, SignInSharedPref.instance(login).getCurrentlySignedInCredentials().getEmail());

        // Creating onedrive/Lessons under the files dir is what makes Lessons the folder the
        // listing below must return.
        new File(login.getFilesDir(), "onedrive/Lessons").mkdirs();
        Map<String, Object[]> calls = new ConcurrentHashMap<>();
        // recordingView files each view call under its method name with its arguments, so the
        // presenter's output is read back from calls.
        LibraryPresenter library = new LibraryPresenter(login, CloudHost.recordingView(LibraryPageMVX.View.class, calls));
        CoreApplication.getsInstance().createOneDriveClient(login, new OneDriveCallback<Void>(login) {
            @Override
            public void success(Void result) {
                // The listing starts only from the success callback, once the client has been
                // created.
                library.getOneDriveFiles(AppConstant.ROOT, false);
            }
        });
        await(() -> calls.containsKey("showOneDriveData"));
        // Argument index 3 of showOneDriveData holds the folder list, and its first entry must be
        // Lessons.
        List<?> folders = (List<?>) calls.get("showOneDriveData")[3];
        assertEquals("Lessons", ((OneDriveModel) folders.get(0)).getName());
    }
}
