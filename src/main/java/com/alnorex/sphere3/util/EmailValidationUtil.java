/*
 * Checks whether text looks like an e-mail address.
 */
package com.alnorex.sphere3.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidationUtil {

    /**
     * Empty text is not a valid address; otherwise Android's e-mail address pattern decides.
     */
    public static boolean isValidEmail(CharSequence email) {
        // TextUtils.isEmpty is also true for null, so null returns false before any matcher is
        // built.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
