// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. Microsoft account sign-in, plainly: no service is asked; one local
// personal account is signed in and out. Sign-in needs a client id.
package com.onedrive.sdk.authentication;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.concurrency.ICallback;

public abstract class MSAAuthenticator implements IAuthenticator {

    private volatile IAccountInfo mAccountInfo;

    public abstract String getClientId();

    /**
     * In this stub getScopes is never read, unlike the SDK's authenticator, which asks the account
     * service for these scopes at sign-in.
     */
    public abstract String[] getScopes();

    @Override
    public IAccountInfo login(Activity activity) {
        String clientId = getClientId();
        if (clientId == null || clientId.trim().isEmpty()) {
            return null;
        }
        mAccountInfo = () -> AccountType.MicrosoftAccount;
        return mAccountInfo;
    }

    @Override
    public IAccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    /**
     * Signs the local account out; the callback hears success on the main thread.
     */
    @Override
    public void logout(ICallback<Void> callback) {
        mAccountInfo = null;
        new Handler(Looper.getMainLooper()).post(() -> callback.success(null));
    }
}
