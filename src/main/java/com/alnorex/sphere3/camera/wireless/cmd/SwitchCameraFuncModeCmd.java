/*
 * Builds the request that switches the camera's function mode, sending the given mode number
 * unchecked as one little-endian int.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SwitchCameraFuncModeCmd {

    private SwitchCameraFuncModeCmd() {}

    public static CameraPacket buildRequest(int mode) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(mode);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.SWITCH_CAMERA_FUNC_MODE.val(), 1, dataBuf);
    }
}
