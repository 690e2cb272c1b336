/*
 * Converts between bytes and a 64-character text alphabet, packing each 3 bytes into four 6-bit
 * symbols without padding. encodeTable maps a 6-bit value to its character, and decodeTable maps a
 * character back. replaceEncodeChar edits both tables together, so alphabet changes must be made
 * before encode or decode. The static helpers size the output buffers that the caller must
 * allocate.
 */
package com.alnorex.sphere3.camera.util;

public class UuencodeMachine {

    static public int countRequiredEncodeBufLen(int inputSize) {
        // Each whole group of 3 bytes gives 4 characters. One leftover byte needs 2 more and two
        // leftover bytes need 3, so 5 bytes give 4 + 3 = 7.
        int encBufLen = inputSize / 3*4;
        int remainer = inputSize % 3;
        if (remainer == 0) {
            // do nothing
        } else if (remainer == 1) {
            encBufLen += 2;
        } else {
            encBufLen += 3;
        }

        return encBufLen;
    }

    static public int countRequiredDecodeBufLen(int inputSize) {
        // Works in reverse: 10 characters give 2*3 + 1 = 7 bytes.
        int decBufLen = inputSize / 4*3;
        int remainer = inputSize % 4;
        if (remainer == 0) {
            // do nothing
        } else if (remainer == 1) {
            //誤差, base64 編碼結果至少兩個字件 ==> Minimum encoding length = 2 bytes
            return -1;
        } else if (remainer == 2) {
            decBufLen ++;
        } else {
            decBufLen += 2;
        }

        return decBufLen;
    }

    /**
     * encodeTable starts as ' ' + value for values 0..63. decodeTable is indexed by the unsigned
     * character and holds 0 for characters outside the alphabet.
     */
    private byte[] encodeTable;
    private byte[] decodeTable;

    public UuencodeMachine() {
        encodeTable = new byte[64];
        decodeTable = new byte[256];

        byte i;
        byte space = ' ';
        for (i=0; i<64; i++) {
            encodeTable[i] = (byte) (space+i);
            decodeTable[(space&0xFF)+i] = i;
        }
    }

    public int replaceEncodeChar(byte encodeTarget, byte replaceValue) {
        byte i;
        int encodeTargetIdx = -1;
        // Scans all 64 entries. The swap is refused with -1 if the replacement already appears
        // anywhere or the target is absent, which keeps the table one-to-one.
        for (i=0; i<64; i++) {
            if (encodeTable[i] == encodeTarget)
                encodeTargetIdx = i;
            if (encodeTable[i] == replaceValue)
                return -1;
        }

        if (encodeTargetIdx == -1)
            return -1;

        // For example, replacing ':' (index 26) with 'a' stores 'a' at index 26. ':' then decodes
        // as 0 and 'a' decodes as 26.
        encodeTable[encodeTargetIdx&0x3F] = replaceValue;
        decodeTable[(encodeTarget&0xFF)] = 0;
        decodeTable[(replaceValue&0xFF)] = (byte) encodeTargetIdx;

        return 0;
    }

    /**
     * out must hold at least countRequiredEncodeBufLen(in.length) bytes. Returns the number of
     * characters written.
     */
    public int encode(byte[] in, byte[] out) {
        int i, j;
        int inBufLen = in.length;
        int b0, b1, b2;

        for(i=0, j=0; inBufLen>=3; inBufLen-=3) {
            b0 = (int) (in[i] & 0xFF);
            b1 = (int) (in[i+1] & 0xFF);
            b2 = (int) (in[i+2] & 0xFF);

            // The 24 bits of b0, b1 and b2 are split into four 6-bit indexes, high bits first.
            out[j]= encodeTable[b0>>2];
            out[j+1]=encodeTable[((b0&3)<<4)|(b1>>4)];
            out[j+2]= encodeTable[((b1&0xf)<<2)|(b2>>6)];
            out[j+3]=encodeTable[b2&0x3f];
            i+=3; j+=4;
        }

        if(inBufLen != 0) {
            // A trailing single byte yields two symbols, with its low two bits shifted to the top
            // of the second.
            if(inBufLen == 1) {
                b0 = (int) (in[i] & 0xFF);

                out[j]=encodeTable[((b0>>2)&0x3f)];
                out[j+1]= encodeTable[((b0&3)<<4)&0x3f];
                return (in.length/3*4+2);
            }

            if(inBufLen == 2) {
                b0 = (int) (in[i] & 0xFF);
                b1 = (int) (in[i+1] & 0xFF);
                b2 = (int) (in[1] & 0xFF);
                out[j]=encodeTable[(b0>>2)&0x3f];
                out[j+1]=encodeTable[((b0&3)<<4|(b1>>4))&0x3f];
                out[j+2]= encodeTable[((b1&0xf)<<2)&0x3f];

                return (in.length/3*4+3);
            }

            return -1;
        }

        return in.length/3*4;
    }

    /**
     * out must hold countRequiredDecodeBufLen(in.length) bytes. Returns the number of bytes
     * written. Characters outside the alphabet decode as 0 instead of failing.
     */
    public int decode(byte[] in, byte[] out) {
        int i, j;
        byte b0, b1, b2, b3;

        int inLen = in.length;

        for(i=0, j=0; inLen>=4; inLen-=4) {
            b0=decodeTable[in[i++]&0xff];
            b1=decodeTable[in[i++]&0xff];
            b2=decodeTable[in[i++]&0xff];
            b3=decodeTable[in[i++]&0xff];

            // The (byte) cast drops bits shifted above the low 8, so each output byte keeps only
            // its share of the 24 bits.
            out[j++]= (byte) (b0<<2|b1>>4);
            out[j++]= (byte) (b1<<4|b2>>2);
            out[j++]= (byte) (b2<<6|b3);
        }

        // A single trailing character carries too few bits to make a byte, so it is ignored.
        if(inLen==2) {
            b0=decodeTable[in[i++]&0xff];
            b1=decodeTable[in[i++]&0xff];
            out[j++]= (byte) (b0<<2|b1>>4);
        } else if(inLen==3) {
            b0=decodeTable[in[i++]&0xff];
            b1=decodeTable[in[i++]&0xff];
            b2=decodeTable[in[i++]&0xff];
            out[j++]= (byte) (b0<<2|b1>>4);
            out[j++]= (byte) (b1<<4|b2>>2);
        }

        return j;
    }

}
