/*
 * Base OneDrive SDK callback: subclasses must override success, because the default throws, while
 * failure by default only logs the error message under the concrete subclass's simple name.
 */
package com.alnorex.sphere3.callback;

import android.content.Context;
import android.util.Log;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

public class OneDriveCallback<T> implements ICallback<T> {
    private final Context mContext;
    private static final String SUCCESS_MUST_BE_IMPLEMENTED = "Success must be implemented";

    public OneDriveCallback(final Context context) {
        mContext = context;
    }

    public void success(T result) {
        // Reaching this default means the subclass did not override success, so the call fails
        // loudly.
        throw new RuntimeException(SUCCESS_MUST_BE_IMPLEMENTED);
    }

    public void failure(ClientException error) {
        // A null error is skipped, so nothing is logged for it.
        if (error != null) {
            Log.e(this.getClass().getSimpleName(), error.getMessage());
        }

    }
}
