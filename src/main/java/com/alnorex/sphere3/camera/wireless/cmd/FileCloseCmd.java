/*
 * Builds the request that closes an open file on the camera, sending only the handle.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileCloseCmd {

    private FileCloseCmd() {
    }


    /**
     * The handle is written as one little-endian int, so the payload is always 4 bytes.
     */
    public static CameraPacket buildRequest(int handle) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(handle);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.FCLOSE.val(),
                1,
                dataBuf);
    }
}
