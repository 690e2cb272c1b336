package com.alnorex.sphere3.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.os.Looper;

import com.alnorex.googleapistandin.GoogleApiStandIn;
import com.alnorex.sphere3.constant.AppConstant;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Host side of the cloud tests: the Google API stand-in and the reply Play services' sign-in gives. */
public class CloudHost {

    public static final String GOOGLE_ACCOUNT = "gus@gmail.test";

    /** Starts the stand-in on a free port and points the app's Google API setting at it. */
    public static GoogleApiStandIn startGoogle() throws Exception {
        GoogleApiStandIn google = new GoogleApiStandIn(Files.createTempDirectory("google").toFile(), 0);
        AppConstant.GOOGLE_API_ROOT = google.rootUrl();
        // The prefs and the database keep an earlier test's context in static fields.
        for (String[] singleton : new String[][]{{"pref.SignInSharedPref", "sInstance"}, {"db.AVerDatabase", "sInstance"}}) {
            Field field = Class.forName("com.alnorex.sphere3." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // The fields are static, so set takes null as its target. Both class and field are
            // found by string, so renaming either makes this throw a reflective exception.
            field.set(null, null);
        }
        return google;
    }

    /** The result intent the sign-in screen of Play services hands back for the one local account. */
    public static Intent googleSignInReply() {
        return new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account(GOOGLE_ACCOUNT, "com.google")))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** Runs the main looper until the condition holds (background work and Volley answers). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds. The condition is checked before any idling, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs the tasks already posted to the main thread, such as callbacks from
            // background work. The short sleep gives other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A screen's view that keeps the last arguments of each call the presenter makes on it. */
    public static <T> T recordingView(Class<T> type, Map<String, Object[]> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Calls are keyed by method name only, so overloads share one entry and a later call
            // replaces an earlier one's arguments. A no-argument call (args null) is stored as an
            // empty array, because a ConcurrentHashMap refuses null values.
            calls.put(method.getName(), args == null ? new Object[0] : args);
            // Boolean methods get false and all others null. A view method returning another
            // primitive, such as int, would throw NullPointerException when the proxy unboxes that
            // null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
    }

    public static boolean hasFile(GoogleApiStandIn google, String name) {
        // Names must match exactly. A stored entry without a name makes get(...) return null, and
        // getAsString then throws.
        return google.driveFiles().stream().anyMatch(file -> file.get("name").getAsString().equals(name));
    }
}
