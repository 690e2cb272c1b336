/*
 * Builds the request that turns automatic exposure on or off, encoding true as 1 and false as 0 in
 * a four-byte little-endian payload.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetExposureModeCmd {

    private SetExposureModeCmd() {}

    public static CameraPacket buildRequest(boolean auto) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(auto ? 1 : 0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.SET_EXPOSURE_MODE.val(), 1, dataBuf);
    }
}
