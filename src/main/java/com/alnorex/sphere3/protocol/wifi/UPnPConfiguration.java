/*
 * Holds the passcode parsed from a Wi-Fi reply.
 */
package com.alnorex.sphere3.protocol.wifi;

public class UPnPConfiguration {
    private String mPasscode;

    public UPnPConfiguration(String passcode) {
        mPasscode = passcode;
    }

    public String passcode() {
        return mPasscode;
    }
}
