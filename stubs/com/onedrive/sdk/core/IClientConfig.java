// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. What a client is built from: the sign-in and the logger.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.logger.DefaultLogger;

public interface IClientConfig {

    IAuthenticator getAuthenticator();

    DefaultLogger getLogger();
}
