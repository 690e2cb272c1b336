/*
 * Checks three byte layouts of the camera protocol against values worked out by hand. The first is
 * a framed packet with its running checksum. The second is a password block whose RC4 text must
 * decrypt with the passcode joined to the block's own auth key. The third is a camera name carried
 * through the access-conf record and through the uuencoder with replaced characters. Each test
 * builds bytes with the production helpers and reads them back field by field in order, so a
 * change to any field's size or order fails here first.
 */
package com.alnorex.sphere3.camera.wireless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alnorex.sphere3.camera.data.WDCNetAccessConf;
import com.alnorex.sphere3.camera.util.DataBuilder;
import com.alnorex.sphere3.camera.util.RC4AlgorithmMachine;
import com.alnorex.sphere3.camera.util.UuencodeMachine;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolConstant;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolFieldUtil;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CameraProtocolBlocksTest {

    @Test
    public void packetFramesHeaderDataAndFooterWithChecksum() {
        // Two little-endian ints make the payload. Rewind is needed because the puts left the
        // position at 8, and the packet should see all 8 bytes from the start.
        ByteBuffer data = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(5).putInt(7);
        data.rewind();
        ByteBuffer frame = new CameraPacket(0x100, CameraPacket.FLAGS_ENABLED, data).toCompleteBuf();
        // toCompleteBuf's position is not relied on: rewind so the reads below start at the
        // header's first word.
        frame.rewind();

        // The frame is header, payload and footer back to back with no padding, so its limit is
        // exactly their sum.
        assertEquals(CameraPacket.HEADER_SIZE + 8 + CameraPacket.FOOTER_SIZE, frame.limit());
        assertEquals(CameraPacket.HEADER_MAGIC_NUM, frame.getInt());
        assertEquals(0x100 + 1 + 8 + 5 + 7, frame.getInt());
        assertEquals(0x100, frame.getInt());
        assertEquals(CameraPacket.FLAGS_ENABLED, frame.getInt());
        assertEquals(8, frame.getInt());
        assertEquals(5, frame.getInt());
        assertEquals(7, frame.getInt());
        assertEquals(CameraPacket.FOOTER_MAGIC_NUM, frame.getInt());
        // A 5-byte payload is given 8 bytes, the next multiple of 4.
        assertEquals(8, CameraPacket.calculateDataSize(5));
        // With no payload the checksum is only command plus flags.
        assertEquals(0x100 + 1, new CameraPacket(0x100, 1).checksum());
    }

    @Test
    public void passwordDataCarriesAuthKeyAndRc4OfTheMagicText() {
        // The 64 bytes are laid out as 4 for the id 0x42, 4 for the algorithm, 32 for the auth key
        // and 24 for the encrypted 24-character text, which is read in that order below.
        ByteBuffer buf = ProtocolFieldUtil.generatePasswordDataBuf(0x42, "1234");
        assertEquals(64, buf.limit());
        assertEquals(0x42, buf.getInt());
        assertEquals(ProtocolConstant.PASSWORD_ALGORITHM_RC_BASED, buf.getInt());
        byte[] authKey = new byte[32];
        buf.get(authKey);
        byte[] magic = "AVer-Information-PPD-WDC".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = new byte[magic.length];
        buf.get(encrypted);

        // The RC4 key is the ASCII passcode followed by the block's 32-byte auth key, 36 bytes in
        // all. This is the same layout the block was encrypted with, so crypt on the ciphertext
        // gives the plain text back.
        byte[] key = new byte[4 + 32];
        System.arraycopy("1234".getBytes(StandardCharsets.US_ASCII), 0, key, 0, 4);
        System.arraycopy(authKey, 0, key, 4, 32);
        assertArrayEquals(magic, new RC4AlgorithmMachine(key).crypt(encrypted));
        // Changing one passcode byte must change the output, which shows the passcode is part of
        // the key.
        key[0] = '9';
        // The arrays are compared as strings because assertNotEquals on two arrays compares their
        // identities, not their contents.
        assertNotEquals(Arrays.toString(magic), Arrays.toString(new RC4AlgorithmMachine(key).crypt(encrypted)));
    }

    @Test
    public void cameraNameSurvivesUuencodingBothWays() {
        // The name holds quotes, angle brackets and an ampersand, all of which must come back from
        // the record unchanged.
        WDCNetAccessConf conf = new WDCNetAccessConf((byte) 1, (byte) 2, "Room <5> & \"Lab\"", "4321");
        WDCNetAccessConf parsed = WDCNetAccessConf.parse(conf.toByteBuffer());
        assertEquals("Room <5> & \"Lab\"", parsed.machineName());
        assertEquals("4321", parsed.passcode());
        // The second constructor byte is read back as the minor version.
        assertEquals(2, parsed.minorVersion());

        UuencodeMachine machine = new UuencodeMachine();
        // Each of these seven characters is paired by position with a letter from a to g, and the
        // encoder swaps the character for that letter.
        byte[] special = ":'\"&<> ".getBytes();
        for (int i = 0; i < special.length; i++) {
            machine.replaceEncodeChar(special[i], "abcdefg".getBytes()[i]);
        }
        byte[] name = "Desk 7".getBytes(StandardCharsets.UTF_16LE);
        // The output size comes from the uuencoder for the 12 UTF-16LE bytes of "Desk 7".
        byte[] encoded = new byte[UuencodeMachine.countRequiredEncodeBufLen(name.length)];
        machine.encode(name, encoded);
        // decodeCameraName must undo both the replaced characters and the UTF-16LE encoding. The
        // result is trimmed before comparing.
        assertEquals("Desk 7", DataBuilder.decodeCameraName(new String(encoded)).trim());
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x0B}, DataBuilder.hexStringToByteArray("AA0B"));
    }
}
