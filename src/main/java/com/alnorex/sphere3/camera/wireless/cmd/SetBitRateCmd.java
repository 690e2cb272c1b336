/*
 * Builds the request that sets the bit rate, sent as one little-endian int after a range check.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolConstant;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetBitRateCmd {

    private SetBitRateCmd() {}

    public static CameraPacket buildRequest(int bitRate) {
        // Both bounds are inclusive, so a value equal to MIN_BITRATE or MAX_BITRATE passes.
        // Anything outside throws before a packet is made.
        if (bitRate < ProtocolConstant.MIN_BITRATE || bitRate > ProtocolConstant.MAX_BITRATE) {
            throw new IllegalArgumentException("BitRate range should be 0 ~ 13");
        }

        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(bitRate);
        ((Buffer) dataBuf).rewind();
        return new CameraPacket(CameraCommandID.SET_BIT_RATE.val(), 1, dataBuf);
    }
}
