/*
 * Builds the request that sets the preview mode, sending the mode's index as one little-endian
 * int.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.data.CameraMode;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetPreviewModeCmd {

    private SetPreviewModeCmd() {}

    public static CameraPacket buildRequest(CameraMode mode) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        // index() is the wire value; a null mode throws NullPointerException.
        dataBuf.putInt(mode.index());
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.SET_PREVIEW_MODE.val(), 1, dataBuf);
    }
}
