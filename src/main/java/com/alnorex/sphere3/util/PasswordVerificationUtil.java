/*
 * Checks whether a password contains the user name, showing a policy dialog when it does, and
 * hashes and verifies passwords with salted PBKDF2. hashPassword and isPasswordMatching both
 * derive bytes through pbkdf2 with the same prefix, iteration count and key length. Only the salt
 * and hash are written into the stored string, so a stored value verifies only while those
 * constants match the ones used to write it.
 */
package com.alnorex.sphere3.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alnorex.sphere3.R;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordVerificationUtil {

    private static final String HASH_PREFIX = "pbkdf2:";
    private static final int HASH_ITERATIONS = 10000;
    private static final int HASH_BITS = 256;

    /**
     * Both arguments must be non-null. The match is a case-sensitive substring test: user "sam"
     * with password "xSam1" returns false. The dialog is shown before the OK listener is attached,
     * and the method returns at once without waiting for the user to dismiss it.
     */
    public static boolean isPasswordContainsUsername(Context context, String userName, String password) {
        if (password.contains(userName)) {
            Dialog dialog;
            dialog = new Dialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.layout_password_policy, null);
            dialog.setContentView(dialogView);
            dialog.show();
            Button positiveButton = dialogView.findViewById(R.id.btn_ok);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * What is stored for a password: a salted PBKDF2 hash as "pbkdf2:salt:hash" in Base64, never
     * the password itself.
     */
    public static String hashPassword(String password) {
        // Sixteen bytes from SecureRandom give each hash its own salt, so storing the same
        // password twice yields two different strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // NO_WRAP keeps line breaks out of the Base64, and Base64 has no ':', so the result has
        // exactly three ':'-separated fields.
        return HASH_PREFIX + Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                + Base64.encodeToString(pbkdf2(password, salt), Base64.NO_WRAP);
    }

    /**
     * Whether the password matches what hashPassword stored. A value stored before passwords were
     * hashed is compared as it is, so those accounts still log in.
     */
    public static boolean isPasswordMatching(String password, String stored) {
        if (password == null || stored == null) {
            return false;
        }
        if (!stored.startsWith(HASH_PREFIX)) {
            return stored.equals(password);
        }
        // For a value from hashPassword, parts[0] is the prefix word, parts[1] the salt and
        // parts[2] the hash.
        String[] parts = stored.split(":");
        // The password is derived again with the stored salt, and the result is compared byte for
        // byte with the stored hash by MessageDigest.isEqual.
        return MessageDigest.isEqual(Base64.decode(parts[2], Base64.NO_WRAP),
                pbkdf2(password, Base64.decode(parts[1], Base64.NO_WRAP)));
    }

    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            // HMAC-SHA1 run over 10000 iterations with a 256-bit key length gives 32 bytes. A
            // missing algorithm is rethrown unchecked, so callers need no try block.
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, HASH_ITERATIONS, HASH_BITS)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
