/*
 * Converts a version pair, a machine name and a passcode to and from a compact byte layout. The
 * name is stored as UTF-16LE bytes passed through a uuencode machine, which gets its character
 * substitutions from createUUEncodeMachine. The passcode is stored as plain ASCII. Each string is
 * preceded by a one-byte length that counts its bytes plus a trailing NUL, with zero meaning
 * absent. parse reads this layout from the buffer's current position, and toByteBuffer writes it
 * followed by three reserved zero bytes.
 */
package com.alnorex.sphere3.camera.data;

import com.alnorex.sphere3.camera.util.UuencodeMachine;
import com.google.common.base.Strings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import javax.annotation.Nonnull;

public class WDCNetAccessConf
{
    private byte mMajorVersion;
    private byte mMinorVersion;
    private String mMachineName;
    private String mPasscode;

    /**
     * Each call builds a new machine and pairs, by index, each of the seven characters in the
     * first string with the letter at the same place in "abcdefg"; encode and decode both use this
     * setup so their substitutions match.
     */
    private static UuencodeMachine createUUEncodeMachine()
    {
        UuencodeMachine machine = new UuencodeMachine();
        byte[] specialCharsEncode = ":'\"&<> ".getBytes();
        byte[] specialCharsUncodeReplace = "abcdefg".getBytes();
        for (int index = 0; index < specialCharsEncode.length; index++)
        {
            machine.replaceEncodeChar(specialCharsEncode[index], specialCharsUncodeReplace[index]);
        }
        return machine;
    }

    public static WDCNetAccessConf parse(ByteBuffer buffer)
    {
        byte mMajorVersion = buffer.get();
        byte mMinorVersion = buffer.get();
        byte machineNameEncodedLen = buffer.get();
        String mMachineName;
        // A length of 0 or 1 means no name; otherwise length minus one bytes are encoded text, so
        // a length of 9 reads 8 bytes and then skips the NUL.
        if (machineNameEncodedLen > 1)
        {
            byte[] machineNameEncoded = new byte[machineNameEncodedLen - 1];
            buffer.get(machineNameEncoded);
            buffer.get(); // terminating NUL
            byte[] machineNameDecodedBuf = new byte[UuencodeMachine.countRequiredDecodeBufLen(machineNameEncoded.length)];
            UuencodeMachine machine = createUUEncodeMachine();
            machine.decode(machineNameEncoded, machineNameDecodedBuf);
            mMachineName = new String(machineNameDecodedBuf, Charset.forName("UTF-16LE"));
        }
        else
        {
            // The constructor rejects an empty machine name, so reaching this branch makes parse
            // throw IllegalArgumentException.
            mMachineName = "";
        }
        byte passcodeEncodedLen = buffer.get();
        String mPasscode;
        if (passcodeEncodedLen > 1)
        {
            byte[] passcodeEncoded = new byte[passcodeEncodedLen - 1];
            buffer.get(passcodeEncoded);
            buffer.get(); // terminating NUL
            mPasscode = new String(passcodeEncoded, Charset.forName("US-ASCII"));
        }
        else
        {
            mPasscode = "";
        }
        // Reading stops after the passcode; any reserved bytes that follow it stay unread.
        return new WDCNetAccessConf(mMajorVersion, mMinorVersion, mMachineName, mPasscode);
    }

    public WDCNetAccessConf(byte majorVersion, byte minorVersion, @Nonnull String machineName)
    {
        this(majorVersion, minorVersion, machineName, "");
    }

    public WDCNetAccessConf(byte majorVersion, byte minorVersion, @Nonnull String machineName, String passcode)
    {
        if (Strings.isNullOrEmpty(machineName))
        {
            throw new IllegalArgumentException("machineName can not be empty.");
        }

        // A null passcode is stored as "", which toByteBuffer then writes as a zero length byte.
        passcode = Strings.nullToEmpty(passcode);

        this.mMajorVersion = majorVersion;
        this.mMinorVersion = minorVersion;
        this.mMachineName = machineName;
        this.mPasscode = passcode;
    }

    public byte majorVersion()
    {
        return mMajorVersion;
    }

    public byte minorVersion()
    {
        return mMinorVersion;
    }

    public String machineName()
    {
        return mMachineName;
    }

    public String passcode()
    {
        return mPasscode;
    }

    public ByteBuffer toByteBuffer()
    {
        byte[] machineNameUncoded;
        byte[] machineNameEncoded = null;
        int machineNameEncodedLen = 0;
        if (!mMachineName.isEmpty())
        {
            machineNameUncoded = mMachineName.getBytes(Charset.forName("UTF-16LE"));
            machineNameEncoded = new byte[UuencodeMachine.countRequiredEncodeBufLen(machineNameUncoded.length)];
            UuencodeMachine machine = createUUEncodeMachine();
            machine.encode(machineNameUncoded, machineNameEncoded);
            machineNameEncodedLen = machineNameEncoded.length + 1;
        }

        byte[] passcodeEncoded = null;
        int passcodeEncodedLen = 0;
        if (!mPasscode.isEmpty())
        {
            passcodeEncoded = mPasscode.getBytes(Charset.forName("US-ASCII"));
            passcodeEncodedLen = passcodeEncoded.length + 1;
        }
        // The fixed 7 bytes are the two versions, two length bytes, one reserved byte and a
        // reserved short; an 8-byte encoded name with passcode "1234" gives 7 + 9 + 5 = 21.
        ByteBuffer byteBuffer = ByteBuffer.allocate(7 + machineNameEncodedLen + passcodeEncodedLen).order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.put(mMajorVersion);
        byteBuffer.put(mMinorVersion);
        byteBuffer.put((byte) (machineNameEncodedLen > 0 ? machineNameEncodedLen : 0x00));
        if (machineNameEncodedLen > 0)
        {
            byteBuffer.put(machineNameEncoded);
            byteBuffer.put((byte) 0x0);
        }
        byteBuffer.put((byte) (passcodeEncodedLen > 0 ? passcodeEncodedLen : 0x00));
        if (passcodeEncodedLen > 0)
        {
            byteBuffer.put(passcodeEncoded);
            byteBuffer.put((byte) 0x0);
        }
        byteBuffer.put((byte) 0);//reserved
        byteBuffer.putShort((short) 0);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer;
    }
}
