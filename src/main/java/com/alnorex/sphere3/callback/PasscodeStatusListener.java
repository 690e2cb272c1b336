/*
 * Single hook that reports a passcode status as a boolean.
 */
package com.alnorex.sphere3.callback;

public interface PasscodeStatusListener {
    void onStatus(boolean status);
}
