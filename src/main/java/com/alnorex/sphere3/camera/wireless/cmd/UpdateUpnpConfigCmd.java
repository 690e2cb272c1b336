/*
 * Builds the request that triggers a UPnP configuration update; its payload is always four zero
 * bytes.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UpdateUpnpConfigCmd {

    private UpdateUpnpConfigCmd() {}

    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.UPDATE_UPNP_CONFIG.val(), 1, dataBuf);
    }
}
