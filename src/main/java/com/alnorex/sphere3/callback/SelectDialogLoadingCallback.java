/*
 * Single no-argument hook asking the host to dismiss a selection dialog's loading indicator.
 */
package com.alnorex.sphere3.callback;

public interface SelectDialogLoadingCallback {
    void dismissLoading();
}
