// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The result callback of an asynchronous drive request.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<Result> {

    void success(Result result);

    void failure(ClientException ex);
}
