/*
 * A Robolectric shadow that replaces Logger.setExternalLogger with a direct write into the
 * logger's private mExternalLogger holder, bypassing the real method entirely.
 */
package com.alnorex.sphere3.host;

import com.microsoft.identity.client.ILoggerCallback;
import com.microsoft.identity.client.Logger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Host part: MSAL lets its external logger be set once per process, but Robolectric starts the
 * app (CoreApplication.onCreate sets it) once per test in one process. This lets each start set it.
 */
@Implements(Logger.class)
public class ShadowMsalLogger {

    @RealObject
    private Logger mRealLogger;

    @Implementation
    @SuppressWarnings("unchecked")
    protected void setExternalLogger(ILoggerCallback externalLogger) throws ReflectiveOperationException {
        // The field is looked up by name and cast to AtomicReference. If MSAL renames or retypes
        // it, this throws NoSuchFieldException or ClassCastException on every app start.
        Field field = Logger.class.getDeclaredField("mExternalLogger");
        field.setAccessible(true);
        ((AtomicReference<ILoggerCallback>) field.get(mRealLogger)).set(externalLogger);
    }
}
