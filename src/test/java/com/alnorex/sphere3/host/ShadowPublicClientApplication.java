/*
 * A Robolectric shadow of PublicClientApplication that keeps one static signed-in User shared by
 * every instance. acquireToken and acquireTokenSilentAsync both sign the fixed account in and call
 * onSuccess on the caller's thread before returning. getUsers reports that account while it is
 * signed in, and remove or the per-test reset clears it. The constructor and the redirect handler
 * do nothing, so no MSAL configuration or activity result is ever read.
 */
package com.alnorex.sphere3.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.User;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Host part: stands for Microsoft's sign-in service behind MSAL's PublicClientApplication. It
 * signs one local account in (interactively or silently, answering at once) and out.
 */
@Implements(PublicClientApplication.class)
public class ShadowPublicClientApplication {

    public static final String ACCOUNT = "mia@outlook.test";
    private static User sSignedIn;

    @Implementation
    protected void __constructor__(Context context, String clientId) {
    }

    @Implementation
    protected List<User> getUsers() {
        // A new list each call, holding the single signed-in user or nothing.
        List<User> users = new ArrayList<>();
        if (sSignedIn != null) users.add(sSignedIn);
        return users;
    }

    @Implementation
    protected void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        callback.onSuccess(signIn());
    }

    @Implementation
    protected void acquireTokenSilentAsync(String[] scopes, User user, String authority, boolean forceRefresh, AuthenticationCallback callback) {
        // The silent path signs in even when nobody is signed in and ignores the user, scopes and
        // authority, so a silent request never fails here.
        callback.onSuccess(signIn());
    }

    @Implementation
    protected void handleInteractiveRequestRedirect(int requestCode, int resultCode, Intent data) {
    }

    @Implementation
    protected void remove(User user) {
        // Any user argument, even null, signs the one account out.
        sSignedIn = null;
    }

    @Resetter
    public static void reset() {
        sSignedIn = null;
    }

    /**
     * MSAL builds its results from its token cache and decodes ID tokens with a charset name only
     * Android knows, so the result here is made without its constructor and given the user.
     */
    private static AuthenticationResult signIn() {
        try {
            Constructor<User> userConstructor = User.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
            userConstructor.setAccessible(true);
            // Each call builds a new User, so a later sign-in replaces the one getUsers returned
            // before.
            sSignedIn = userConstructor.newInstance(ACCOUNT, "Mia", "local", "uid", "utid");
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            // allocateInstance makes the object without running any constructor, so every field
            // stays at its default (null, 0 or false) except mUser, set below. A caller reading
            // the token or any other field gets that default.
            Object result = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, AuthenticationResult.class);
            Field user = AuthenticationResult.class.getDeclaredField("mUser");
            user.setAccessible(true);
            user.set(result, sSignedIn);
            return (AuthenticationResult) result;
        } catch (ReflectiveOperationException e) {
            // Reflection failures, such as a renamed field, a changed constructor or a missing
            // sun.misc.Unsafe, surface as IllegalStateException thrown out of the acquire call
            // itself.
            throw new IllegalStateException(e);
        }
    }
}
