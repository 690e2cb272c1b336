/*
 * Parses a Wi-Fi reply into a UPnPConfiguration. It reads one length byte, then that many US-ASCII
 * bytes as the passcode.
 */
package com.alnorex.sphere3.protocol.wifi;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WiFiReplyParser {
    public static final String TAG = WiFiReplyParser.class.getSimpleName();

    public static UPnPConfiguration parseUPnPConfiguration(byte[] bytes) {
        return parseUPnPConfiguration(ByteBuffer.wrap(bytes));
    }

    // Reply layout: one length byte followed by that many US-ASCII passcode bytes
    public static UPnPConfiguration parseUPnPConfiguration(ByteBuffer bb) {
        // This changes the caller's buffer order. Single-byte reads don't depend on it.
        bb.order(ByteOrder.LITTLE_ENDIAN);

        byte passcodeLen;
        String passcode;

        // Reading moves the buffer position forward. An empty buffer throws
        // BufferUnderflowException.
        passcodeLen = bb.get();
        Log.e(TAG, "######################################################### passcodeLen: " + passcodeLen);
        // The mask treats the length as unsigned, so byte -56 becomes 200. The length is capped at
        // the remaining bytes: a length of 10 with 4 bytes left reads 4.
        int len = Math.min(passcodeLen & 0xFF, bb.remaining());
        byte [] dst = new byte[len];
        bb.get(dst, 0, len);
        try {
            passcode = new String(dst, "US-ASCII");
            Log.e(TAG, "######################################################### passcode parsed");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports US-ASCII, so this is wrapped as an unchecked exception.
            throw new RuntimeException(e);
        }

        return new UPnPConfiguration(passcode);
    }
}
