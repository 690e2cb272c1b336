// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The client of the signed-in drive, kept in the folder "onedrive"
// of the app's files dir.
package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

public class OneDriveClient implements IOneDriveClient {

    private final IAuthenticator mAuthenticator;
    private final DriveRequestBuilder mDrive;

    private OneDriveClient(IAuthenticator authenticator, LocalDrive drive) {
        mAuthenticator = authenticator;
        mDrive = new DriveRequestBuilder(drive);
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return mDrive;
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    public static class Builder {

        private IClientConfig mConfig;

        public Builder fromConfig(IClientConfig config) {
            mConfig = config;
            return this;
        }

        /**
         * Signs in through the config's authenticator and hands the client to the callback on the
         * main thread, or a ClientException when sign-in is refused.
         */
        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            Handler main = new Handler(Looper.getMainLooper());
            IAuthenticator authenticator = mConfig.getAuthenticator();
            if (authenticator.login(activity) == null) {
                main.post(() -> callback.failure(new ClientException("Sign-in failed", null)));
                return;
            }
            // The stub keeps items in a local folder of the app's files dir, unlike the OneDrive
            // SDK, whose client sends its requests to the OneDrive service.
            LocalDrive drive = new LocalDrive(new java.io.File(activity.getFilesDir(), "onedrive"), mConfig.getLogger());
            main.post(() -> callback.success(new OneDriveClient(authenticator, drive)));
        }
    }
}
