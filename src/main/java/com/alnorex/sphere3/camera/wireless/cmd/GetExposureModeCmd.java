/*
 * Queries whether exposure is automatic and reads the answer as one little-endian int.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetExposureModeCmd {

    private GetExposureModeCmd() {
    }


    /**
     * The request payload is one zero int.
     */
    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.GET_EXPOSURE_MODE.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public boolean auto;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();
            // Any nonzero value means auto, and only 0 means manual, so values like 1 or -1 both
            // give true.
            response.auto = (0 != dataBuf.getInt());
            return response;
        }
    }
}
