/*
 * Builds the request that sets the freeze state, encoding true as 1 and false as 0 in a four-byte
 * little-endian payload.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetFreezeCmd {

    private SetFreezeCmd() {}

    public static CameraPacket buildRequest(boolean freeze) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(freeze ? 1 : 0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.SET_FREEZE.val(), 1, dataBuf);
    }
}
