/*
 * Builds get requests for brightness, contrast, exposure and focus position, which share one
 * format, and parses the single int they return. The reply's command ID shows which setting the
 * value belongs to.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetIntValueCmd {

    private GetIntValueCmd() {
    }


    /**
     * Each public builder only chooses the command ID and passes it to the shared builder.
     */
    public static CameraPacket buildGetBrightnessRequest() {
        return buildRequest(CameraCommandID.GET_BRIGHTNESS);
    }


    public static CameraPacket buildGetContrastRequest() {
        return buildRequest(CameraCommandID.GET_CONTRAST);
    }


    public static CameraPacket buildGetExposureRequest() {
        return buildRequest(CameraCommandID.GET_EXPOSURE);
    }


    public static CameraPacket buildGetFocusPosRequest() {
        return buildRequest(CameraCommandID.GET_FOCUS_POS);
    }


    /**
     * The payload is always one zero int; only the command ID sets which value is queried.
     */
    private static CameraPacket buildRequest(CameraCommandID cmdID) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                cmdID.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public CameraCommandID commandID;
        public int val;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();
            // Taking the command from the reply lets one parser serve all four queries without
            // extra state.
            response.commandID = CameraCommandID.fromVal(packet.command());
            // The value is read at the buffer's current position and is not range-checked.
            response.val = dataBuf.getInt();
            return response;
        }
    }
}
