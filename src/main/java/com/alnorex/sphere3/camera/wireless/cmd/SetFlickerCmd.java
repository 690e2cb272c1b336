/*
 * Builds the request that sets the flicker setting, sending the enum's cmdVal as one little-endian
 * int.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.data.CameraFlicker;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetFlickerCmd {

    private SetFlickerCmd() {}

    public static CameraPacket buildRequest(CameraFlicker flicker) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        // The wire value is cmdVal(), not the enum ordinal. A null flicker throws
        // NullPointerException here.
        dataBuf.putInt(flicker.cmdVal());
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.SET_FLICKER.val(), 1, dataBuf);
    }
}
