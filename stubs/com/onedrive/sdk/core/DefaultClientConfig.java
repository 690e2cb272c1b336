// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. A config holding the given authenticator and a logger.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.logger.DefaultLogger;

public class DefaultClientConfig implements IClientConfig {

    private final IAuthenticator mAuthenticator;
    private final DefaultLogger mLogger = new DefaultLogger();

    private DefaultClientConfig(IAuthenticator authenticator) {
        mAuthenticator = authenticator;
    }

    /**
     * This stub's config holds no HTTP provider, executors or serializer, unlike the SDK's config.
     */
    public static IClientConfig createWithAuthenticator(IAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    @Override
    public DefaultLogger getLogger() {
        return mLogger;
    }
}
