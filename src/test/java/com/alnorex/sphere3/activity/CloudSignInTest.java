package com.alnorex.sphere3.activity;

import static com.alnorex.sphere3.host.CloudHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alnorex.googleapistandin.GoogleApiStandIn;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.host.CloudHost;
import com.google.gson.JsonObject;

import org.junit.After;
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
        assertEquals(9001, request.requestCode);

        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, CloudHost.googleSignInReply());

        await(() -> CloudHost.hasFile(mGoogle, "DCIM"));
        JsonObject folder = mGoogle.driveFiles().get(0);
        assertEquals("application/vnd.google-apps.folder", folder.get("mimeType").getAsString());
        assertEquals("root", folder.getAsJsonArray("parents").get(0).getAsString());
        await(() -> folder.get("id").getAsString().equals(AVerDatabase.instance(RuntimeEnvironment.getApplication())
                .userDataDao().getParentFolderID(CloudHost.GOOGLE_ACCOUNT, "gmailLogin")));
    }
}
