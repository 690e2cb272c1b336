/*
 * Requests the current preview mode and maps the single int in the reply to a CameraMode.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.data.CameraMode;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetPreviewModeCmd {

    private GetPreviewModeCmd() {
    }


    /**
     * The request payload is one zero int; the command ID alone selects the query.
     */
    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.GET_PREVIEW_MODE.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public CameraMode cameraMode;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();
            // The int is treated as an index and passed unchanged to CameraMode.fromIndex, which
            // decides how unknown values are handled.
            response.cameraMode = CameraMode.fromIndex(dataBuf.getInt());
            return response;
        }
    }
}
