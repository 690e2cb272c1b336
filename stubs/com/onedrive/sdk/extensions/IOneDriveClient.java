// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The client of a signed-in drive.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IOneDriveClient {

    DriveRequestBuilder getDrive();

    IAuthenticator getAuthenticator();
}
