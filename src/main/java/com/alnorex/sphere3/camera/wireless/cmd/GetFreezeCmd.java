/*
 * Queries whether the image is frozen and reads the state as one little-endian int.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetFreezeCmd {

    private GetFreezeCmd() {
    }


    /**
     * The request payload is one zero int.
     */
    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.GET_FREEZE.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public boolean freezeStatus;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();
            // Any nonzero value counts as frozen; only 0 gives false.
            response.freezeStatus = (0 != dataBuf.getInt());
            return response;
        }
    }
}
