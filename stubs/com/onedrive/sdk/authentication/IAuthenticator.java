// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. Signs an account in and out.
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;

public interface IAuthenticator {

    /**
     * Signs in, blocking; returns the account, or null when sign-in is not possible.
     */
    IAccountInfo login(Activity activity);

    /**
     * @return the signed-in account, or null when nobody is signed in
     */
    IAccountInfo getAccountInfo();

    void logout(ICallback<Void> callback);
}
