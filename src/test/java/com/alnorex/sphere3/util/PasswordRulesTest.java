/*
 * Pins the password rules through their results. PasswordStrengthChecker grades a password by
 * length and by the character classes it holds, and remembers whether the last one it graded was
 * acceptable. PasswordVerificationUtil reports a password containing the user name and shows a
 * dialog only then. A plain Application keeps the app's own start-up out of these checks.
 */
package com.alnorex.sphere3.util;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordRulesTest {

    @Test
    public void strengthFollowsLengthAndCharacterClasses() {
        // Four characters are weak even though all four character classes appear.
        assertEquals(PasswordStrengthChecker.WEAK, PasswordStrengthChecker.calculateStrength("Ab1!"));
        // getPasswordStrength reflects only the last calculateStrength call: false after a weak
        // grade, true after a not-bad one.
        assertFalse(PasswordStrengthChecker.getPasswordStrength());
        // abcdef1! lacks upper case and ABCDE12! lacks lower case. Abcde1!? and Abc1!xyz both hold
        // eight characters from all four classes yet grade apart, so more than length and class
        // count decides.
        assertEquals(PasswordStrengthChecker.WEAK, PasswordStrengthChecker.calculateStrength("abcdef1!"));
        assertEquals(PasswordStrengthChecker.WEAK, PasswordStrengthChecker.calculateStrength("Abcde1!?"));
        assertEquals(PasswordStrengthChecker.WEAK, PasswordStrengthChecker.calculateStrength("ABCDE12!"));
        assertEquals(PasswordStrengthChecker.NOTBAD, PasswordStrengthChecker.calculateStrength("Abc1!xyz"));
        assertTrue(PasswordStrengthChecker.getPasswordStrength());
        // Twelve characters reach GREAT, and null is graded WEAK rather than throwing.
        assertEquals(PasswordStrengthChecker.GREAT, PasswordStrengthChecker.calculateStrength("Abc1!xyzuvw#"));
        assertEquals(PasswordStrengthChecker.WEAK, PasswordStrengthChecker.calculateStrength(null));
    }

    @Test
    public void passwordHoldingTheNameIsRefusedWithThePolicyDialog() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Ann is not in Secret1!, so the result is false and no dialog appears. MyAnn12! contains
        // it, so the result is true and the dialog is shown.
        assertFalse(PasswordVerificationUtil.isPasswordContainsUsername(activity, "Ann", "Secret1!"));
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertTrue(PasswordVerificationUtil.isPasswordContainsUsername(activity, "Ann", "MyAnn12!"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
