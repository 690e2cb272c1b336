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
import java.lang.reflect.Method;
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
        callback.onSuccess(signIn());
    }

    @Implementation
    protected void handleInteractiveRequestRedirect(int requestCode, int resultCode, Intent data) {
    }

    @Implementation
    protected void remove(User user) {
        sSignedIn = null;
    }

    @Resetter
    public static void reset() {
        sSignedIn = null;
    }

    /** MSAL builds its results from its token cache; the same package-private parts are used here. */
    private static AuthenticationResult signIn() {
        try {
            Constructor<User> userConstructor = User.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
            userConstructor.setAccessible(true);
            sSignedIn = userConstructor.newInstance(ACCOUNT, "Mia", "local", "uid", "utid");
            Class<?> itemClass = Class.forName("com.microsoft.identity.client.AccessTokenCacheItem");
            Constructor<?> itemConstructor = itemClass.getDeclaredConstructor();
            itemConstructor.setAccessible(true);
            Object item = itemConstructor.newInstance();
            Method setUser = itemClass.getSuperclass().getDeclaredMethod("setUser", User.class);
            setUser.setAccessible(true);
            setUser.invoke(item, sSignedIn);
            Constructor<AuthenticationResult> resultConstructor = AuthenticationResult.class.getDeclaredConstructor(itemClass);
            resultConstructor.setAccessible(true);
            return resultConstructor.newInstance(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
