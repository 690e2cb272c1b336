/*
 * Encodes bytes as uppercase hex, two characters per byte with the high nibble first, so {0x0A,
 * 0xFF} becomes "0AFF".
 */
package com.alnorex.sphere3.util;

public class BytesToHexUtil {

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns a negative byte such as -1 into 255, so both nibble lookups stay
            // within 0..15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
