/*
 * A Robolectric shadow replacing both getToken overloads of GoogleAuthUtil, so no token request
 * leaves the test process; the Account overload forwards to the name overload.
 */
package com.alnorex.sphere3.host;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: stands for the Play services token service that GoogleAuthUtil (and through it
 * GoogleAccountCredential) asks. It hands every signed-in account a local token; the Google API
 * stand-in in stubs/ takes any token.
 */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    @Implementation
    protected static String getToken(Context context, Account account, String scope) {
        return getToken(context, account.name, scope);
    }

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) {
        return "local-token-" + accountName;
    }
}
