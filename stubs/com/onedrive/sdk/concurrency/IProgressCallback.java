// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. A result callback that also hears how far an upload has got.
package com.onedrive.sdk.concurrency;

public interface IProgressCallback<Result> extends ICallback<Result> {

    /**
     * @param current bytes sent so far
     * @param max     bytes to send in all
     */
    void progress(long current, long max);
}
