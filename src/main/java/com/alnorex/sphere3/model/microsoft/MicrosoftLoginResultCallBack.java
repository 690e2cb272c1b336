package com.alnorex.sphere3.model.microsoft;

/**
 * Receives the outcome of a MicrosoftLogin sign-in attempt.
 */
public interface MicrosoftLoginResultCallBack {

    /* Signed-in account id, or null when sign-in failed or was cancelled */
    void getResult(String email);
}
