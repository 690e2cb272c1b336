package com.alnorex.sphere3.util;

import android.content.Context;
import android.graphics.Color;

import com.alnorex.sphere3.R;

/**
 * Each constant pairs a label string resource with a display color; calculateStrength picks one of
 * them for a password.
 */
public enum PasswordStrengthChecker {

    /**
     * Weak password: shorter than the required length, missing one of the required character
     * classes, or exactly 6 characters long.
     */
    WEAK(R.string.password_strength_weak, Color.rgb(0xf0, 0x45, 0x45)),
    /**
     * Middle strong password: contains lower case letters, upper case letters, digits and special
     * characters and is longer than 6 but shorter than 12 characters.
     */
    NOTBAD(R.string.password_strength_not_bad, Color.rgb(0xef, 0xd6, 0x8a)),
    /**
     * Strong password: contains lower case letters, upper case letters, digits and special
     * characters and is at least 12 characters long.
     */
    GREAT(R.string.password_strength_great, Color.rgb(0x47, 0xC7, 0x96));

    int resId;
    int color;

    PasswordStrengthChecker(int resId, int color) {
        this.resId = resId;
        this.color = color;
    }

    public CharSequence getText(Context context) {
        return context.getText(resId);
    }

    public int getColor() {
        return color;
    }

    /**
     * REQUIRED_LENGTH is the shortest accepted length; GREAT_LENGTH is the length from which a
     * password rates GREAT.
     */
    static int REQUIRED_LENGTH = 6;
    static int GREAT_LENGTH = 12;
    static boolean REQUIRE_SPECIAL_CHARACTERS = true;
    static boolean REQUIRE_DIGITS = true;
    static boolean REQUIRE_LOWER_CASE = true;
    static boolean REQUIRE_UPPER_CASE = true;

    /**
     * Set as a side effect of the last calculateStrength call and shared by all callers; a
     * 6-character password that passes every check is rated WEAK yet leaves this true.
     */
    static boolean isPasswordStrong;

    public static boolean getPasswordStrength() {

        return isPasswordStrong;
    }

    /**
     * Once the length and all four character classes pass, length alone picks the result: 6 gives
     * WEAK, 7 to 11 gives NOTBAD, 12 or more gives GREAT. For example, "Abc1!xyz" has 8 characters
     * and rates NOTBAD. A null password rates WEAK.
     */
    public static PasswordStrengthChecker calculateStrength(String password) {
        int score = 0;
        boolean upper = false;
        boolean lower = false;
        boolean digit = false;
        boolean specialChar = false;
        if (password != null) {
            for (int i = 0; i < password.length(); i++) {
                char c = password.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    if (!digit && Character.isDigit(c)) {
                        // If first Number
                        // Update digit flag and add score
                        digit = true;
                        score++;
                    } else if ((!upper || !lower) && !Character.isDigit(c)) {
                        // Letter (further digits are skipped)
                        if (Character.isUpperCase(c)) {
                            // Upper
                            upper = true;
                        } else {
                            // Lower
                            lower = true;
                        }
                        if (upper && lower) {
                            // If upper and lower flags are updated, updated score.
                            score++;
                        }
                    }
                } else if (isSpecialCharacter(c)) {
                    specialChar = true;
                    score++;
                } else {
                    // Unsupported symbol: lower the score and stop scanning
                    score--;
                    // Clearing the flag means any character other than a letter, a digit or ! $ #
                    // % makes the result WEAK, even if a special character came earlier.
                    specialChar = false;
                    break;
                }
            }

            if (!(password.length() >= REQUIRED_LENGTH)) {
                isPasswordStrong = false;
                score = 0;
            } else if ((REQUIRE_SPECIAL_CHARACTERS && !specialChar)
                    || (REQUIRE_UPPER_CASE && !upper)
                    || (REQUIRE_LOWER_CASE && !lower)
                    || (REQUIRE_DIGITS && !digit)) {
                isPasswordStrong = false;
                score = 0;
            } else if (password.length() == 6) {
                isPasswordStrong = true;
                score = 0;
            } else if (password.length() > 6 && password.length() < 12) {
                isPasswordStrong = true;
                score = 1;
            } else if (password.length() >= GREAT_LENGTH) {
                isPasswordStrong = true;
                score = 2;
            }
        } else {
            isPasswordStrong = false;
            score = 0;
        }

        switch (score) {
            case 0:
                return WEAK;
            case 1:
                return NOTBAD;
            case 2:
                return GREAT;
        }

        return GREAT;
    }

    /**
     * Only these four symbols count as special characters.
     */
    private static boolean isSpecialCharacter(char c) {
        if (c == '!') {
            return true;
        } else if (c == '$') {
            return true;
        } else if (c == '#') {
            return true;
        } else if (c == '%') {
            return true;
        }
        return false;
    }
}
