/*
 * Implements the RC4 stream cipher. The constructor runs key scheduling through reset, and each
 * crypt call XORs its input with the next keystream bytes. perm, index1 and index2 carry the
 * keystream position across calls. Decrypting therefore needs a fresh or reset instance that is
 * fed the same bytes in the same order.
 */
package com.alnorex.sphere3.camera.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RC4AlgorithmMachine {

    int[] perm = new int[256];
    int[] key;
    int index1;
    int index2;

    public RC4AlgorithmMachine(byte[] key) {
        // Key bytes are stored unsigned (0..255) so the scheduling sum never goes negative. The
        // key must not be empty, or i % key.length throws.
        this.key = new int[key.length];
        for(int i=0; i<key.length; ++i) {
            this.key[i] = key[i] & 0xFF;
        }

        reset();
    }


    public void reset() {

        //initial
        for (int i = 0; i < 256; i++)
            perm[i] = i;

        // Zeroing both indexes rewinds the keystream to its start.
        index1 = 0;
        index2 = 0;

        //swap
        int a = 0;
        for (int i = 0; i < 256; i++) {
            // a accumulates perm values and key bytes, cycling through the key; with a 5-byte key,
            // step i=7 uses key[2].
            a = (a + perm[i] + key[i % key.length]) % 256;

            int temp = perm[i];
            perm[i] = perm[a];
            perm[a] = temp;
        }
    }


    public byte crypt(byte data) {

        // index1 is incremented before use, so the first keystream byte after reset uses perm[1].
        index1++;
        index1 = index1 % 256;

        index2 = index2 + perm[index1];
        index2 = index2 % 256;

        int temp = perm[index1];
        perm[index1] = perm[index2];
        perm[index2] = temp;

        int idx = perm[index1] + perm[index2];
        idx = idx % 256;

        int newData = perm[idx];
        // The signed byte widens with sign extension, but the cast back to byte keeps only the low
        // 8 bits. Those bits match the unsigned XOR.
        newData = (data ^ newData);

        return (byte)newData;
    }

    public byte[] crypt(byte[] buf) {
        ByteBuffer srVideoBuf = ByteBuffer.wrap(buf);
        ByteBuffer videoBuf = ByteBuffer.allocate(buf.length);
        videoBuf.order(ByteOrder.LITTLE_ENDIAN);

        // Runs the same keystream step as crypt(byte), inlined for each byte, so mixing
        // single-byte and array calls continues one stream.
        for(int i=0; i< buf.length; i++) {
            index1++;
            index1 = index1 % 256;

            index2 = index2 + perm[index1];
            index2 = index2 % 256;

            int temp = perm[index1];
            perm[index1] = perm[index2];
            perm[index2] = temp;

            int idx = perm[index1] + perm[index2];
            idx = idx % 256;

            int unSignedData = srVideoBuf.get() & 0xFF;
            videoBuf.put((byte)((unSignedData ^ perm[idx]) % 256));
        }

        // Returns a new array; buf itself is left unchanged.
        Object eeBuf = videoBuf.array().clone();

        return (byte[])eeBuf;
    }


}
