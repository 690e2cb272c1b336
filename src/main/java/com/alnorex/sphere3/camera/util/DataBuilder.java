/*
 * Turns text into raw bytes. hexStringToByteArray parses pairs of hex digits. decodeCameraName
 * reverses a uuencode-style encoding that uses a customised alphabet, then reads the resulting
 * bytes as UTF-16LE text.
 */
package com.alnorex.sphere3.camera.util;

public class DataBuilder {

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        // Each output byte takes two characters, so a six-character string yields three bytes.
        byte[] data = new byte[len / 2];

        //例如：0xAABB,则AA成为data[0], BB成为data[1]
        for (int i = 0; i < len; i += 2) {
            data[i/2] = (byte) ((Character.digit(s.charAt(i),16) << 4)
                                 + Character.digit(s.charAt(i+1),16));
        }

        return data;
    }

    public static String decodeCameraName(String orgName) {
        try {
            byte[] encodeNameBuf = orgName.getBytes();

            //partial decode source from string(orgName) to bytes(decodeNameBuf)
            UuencodeMachine uuencodeHelper = new UuencodeMachine();

            byte[] encodeLow = ":'\"&<> ".getBytes();
            byte[] decodeHigh = "abcdefg".getBytes();
            // Swaps each of the seven characters in the first string for the letter at the same
            // position in the second. These swaps must be made before decode runs.
            for(int i=0; i<encodeLow.length; ++i) {
                uuencodeHelper.replaceEncodeChar(encodeLow[i], decodeHigh[i]);
            }
            // Sized from the encoded length, so 10 characters give 7 bytes. A length that leaves
            // remainder 1 gives -1, the array allocation throws, and the catch returns null.
            int alignEncodeNameLen = UuencodeMachine.countRequiredDecodeBufLen(encodeNameBuf.length);
            byte[] decodeNameBuf = new byte[alignEncodeNameLen];
            uuencodeHelper.decode(encodeNameBuf, decodeNameBuf);

            String encodeSrc = new String(decodeNameBuf, "UTF-16LE");
            return encodeSrc;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
