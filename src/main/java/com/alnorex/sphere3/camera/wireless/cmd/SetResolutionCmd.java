/*
 * Builds the request that selects a resolution by index, sending the index unchecked as one
 * little-endian int.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetResolutionCmd {

    private SetResolutionCmd() {}

    public static CameraPacket buildRequest(int resolutionIndex) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(resolutionIndex);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.SET_RESOLUTION.val(), 1, dataBuf);
    }
}
