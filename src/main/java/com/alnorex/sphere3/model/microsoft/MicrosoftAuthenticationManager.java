/*
 * Wraps one lazily created MSAL PublicClientApplication for the whole app and asks it for
 * Microsoft Graph User.Read tokens. Callers pass the app's own MicrosoftAuthenticationCallback,
 * which toMsal wraps in an MSAL callback that forwards success, error and cancel unchanged. An
 * interactive request needs an activity, a silent one needs a cached User, and disconnect removes
 * every cached user from the same client.
 */
package com.alnorex.sphere3.model.microsoft;

import android.app.Activity;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.MicrosoftAuthenticationCallback;
import com.alnorex.sphere3.core.CoreApplication;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.MsalClientException;
import com.microsoft.identity.client.MsalException;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.User;

/**
 * One MSAL client for the app, built with the client id from R.string.microsoft_client_Id. Token
 * requests report to a MicrosoftAuthenticationCallback.
 */
public class MicrosoftAuthenticationManager {

    private static final String[] SCOPES = {"https://graph.microsoft.com/User.Read"};

    private static MicrosoftAuthenticationManager sInstance;

    private PublicClientApplication mPublicClient;

    private MicrosoftAuthenticationManager() {
        CoreApplication application = CoreApplication.getsInstance();
        // Needs CoreApplication.getsInstance to already return the running application, so the
        // first getInstance call must come after the application is created.
        mPublicClient = new PublicClientApplication(application, application.getString(R.string.microsoft_client_Id));
    }

    /**
     * Synchronized so two threads calling it first at the same time can't build two clients.
     */
    public static synchronized MicrosoftAuthenticationManager getInstance() {
        if (sInstance == null) {
            sInstance = new MicrosoftAuthenticationManager();
        }
        return sInstance;
    }

    public PublicClientApplication getPublicClient() {
        return mPublicClient;
    }

    /**
     * Interactive sign-in; MSAL returns to the activity's onActivityResult, which hands the result
     * to handleInteractiveRequestRedirect.
     */
    public void callAcquireToken(Activity activity, MicrosoftAuthenticationCallback callback) {
        mPublicClient.acquireToken(activity, SCOPES, toMsal(callback));
    }

    public void callAcquireTokenSilent(User user, boolean forceRefresh, MicrosoftAuthenticationCallback callback) {
        // Takes no activity, so it can run without UI; with forceRefresh true MSAL is asked not to
        // serve a cached token.
        mPublicClient.acquireTokenSilentAsync(SCOPES, user, null, forceRefresh, toMsal(callback));
    }

    /**
     * Signs every cached account out.
     */
    public void disconnect() {
        try {
            // If getUsers or remove throws, the loop stops there and the users not yet reached
            // stay cached; the exception is only printed.
            for (User user : mPublicClient.getUsers()) {
                mPublicClient.remove(user);
            }
        } catch (MsalClientException e) {
            e.printStackTrace();
        }
    }

    private static AuthenticationCallback toMsal(MicrosoftAuthenticationCallback callback) {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                callback.onSuccess(authenticationResult);
            }

            @Override
            public void onError(MsalException exception) {
                callback.onError(exception);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }
}
