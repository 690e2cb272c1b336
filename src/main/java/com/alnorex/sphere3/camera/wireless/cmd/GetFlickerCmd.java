/*
 * Requests the flicker setting and turns the single int in the reply into a CameraFlicker value.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.data.CameraFlicker;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetFlickerCmd {

    private GetFlickerCmd() {
    }


    /**
     * The request sends one zero int, the same placeholder payload the other get commands use.
     */
    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.GET_FLICKER.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public CameraFlicker flicker;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();
            // The raw int goes straight to CameraFlicker.fromCmdVal; this parser adds no check of
            // its own.
            response.flicker = CameraFlicker.fromCmdVal(dataBuf.getInt());
            return response;
        }
    }
}
