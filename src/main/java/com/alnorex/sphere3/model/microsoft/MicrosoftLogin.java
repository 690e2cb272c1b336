/*
 * Starts a Microsoft sign-in through the shared MicrosoftAuthenticationManager and reports the
 * outcome to a MicrosoftLoginResultCallBack as an account id or null.
 * showSignInOptionWithMicroSoft chooses between silent and interactive token acquisition and
 * passes this object as the authentication callback. The result therefore arrives later through
 * onSuccess, onError or onCancel.
 */
package com.alnorex.sphere3.model.microsoft;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alnorex.sphere3.callback.MicrosoftAuthenticationCallback;
import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.MsalClientException;
import com.microsoft.identity.client.MsalException;
import com.microsoft.identity.client.User;

import java.util.List;

public class MicrosoftLogin implements MicrosoftAuthenticationCallback {

    private static final String TAG = "MicrosoftLogin";
    private Context mContext;
    public MicrosoftLoginResultCallBack mMicrosoftLoginResultCallBack;

    public MicrosoftLogin(Context context, MicrosoftLoginResultCallBack microsoftLoginResultCallBack) {
        this.mContext = context;
        this.mMicrosoftLoginResultCallBack = microsoftLoginResultCallBack;
    }

    public void showSignInOptionWithMicroSoft() {
        MicrosoftAuthenticationManager microsoftAuthenticationManager = MicrosoftAuthenticationManager.getInstance();

        try {
            final List<User> users = microsoftAuthenticationManager.getPublicClient().getUsers();

            // We check to see if we have any users yet. If we do, we'll call acquireTokenSilent on that user
            // If we don't we'll do an interactive request
            if (users != null && users.size() == 1) { // We have a user logged in. Attempt to get a token for them
                microsoftAuthenticationManager.callAcquireTokenSilent(users.get(0), true, this);
            } else { // We don't have a user. Call acquire token interactive so they can log in.
                // The silent path runs only when exactly one cached user exists. With no users, a
                // null list or several users, the interactive path runs instead, and it needs an
                // Activity; with any other Context no request starts and the result callback is
                // never called.
                if (mContext instanceof Activity) {
                    microsoftAuthenticationManager.callAcquireToken((Activity) mContext, this);
                }
            }
        } catch (MsalClientException exception) {
            // Every failure below is only logged. None of these handlers calls the result
            // callback, so the caller receives no null result for them.
            Log.d(TAG, "MSAL Exception Generated while getting users: " + exception.toString());
        } catch (IndexOutOfBoundsException exception) {
            Log.d(TAG, "User at this position does not exist: " + exception.toString());
        } catch (IllegalStateException exception) {
            Log.d(TAG, "MSAL Exception Generated: " + exception.toString());
        } catch (Exception exception) {
            Log.d(TAG, "Exception: " + exception.toString());
        }
    }

    public void signOutFromMicrosoftAccount() {
        MicrosoftAuthenticationManager.getInstance().disconnect();
    }

    @Override
    public void onSuccess(AuthenticationResult authenticationResult) {

        // A null result is ignored rather than reported, which leaves the caller without a
        // callback; otherwise the user's displayable id is passed on.
        if (authenticationResult != null) {
            mMicrosoftLoginResultCallBack.getResult(authenticationResult.getUser().getDisplayableId());
        }
    }

    @Override
    public void onError(MsalException exception) {
        mMicrosoftLoginResultCallBack.getResult(null);
    }

    @Override
    public void onError(Exception exception) {
        mMicrosoftLoginResultCallBack.getResult(null);
    }

    @Override
    public void onCancel() {
        mMicrosoftLoginResultCallBack.getResult(null);
    }
}
