/*
 * Receives the outcome of an MSAL sign-in: an AuthenticationResult on success, a cancel, or an
 * error, with overloads for MsalException and for any other Exception.
 */
package com.alnorex.sphere3.callback;

import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.MsalException;

public interface MicrosoftAuthenticationCallback {
    void onSuccess(AuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onError(Exception exception);

    void onCancel();
}
