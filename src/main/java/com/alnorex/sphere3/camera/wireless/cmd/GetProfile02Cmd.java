/*
 * Requests profile 2 and passes the first four bytes of the reply to CameraProfile02.parse, which
 * decodes them.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.data.CameraProfile02;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetProfile02Cmd {

    private GetProfile02Cmd() {
    }


    /**
     * The payload is one zero int, so the command ID alone selects which profile is returned.
     */
    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.GET_PROFILE_2.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public CameraProfile02 profile02;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();
            // Bytes 0 to 3 are read by absolute index as signed bytes, so the buffer's position
            // and byte order do not affect them.
            response.profile02 = CameraProfile02.parse(
                    dataBuf.get(0),
                    dataBuf.get(1),
                    dataBuf.get(2),
                    dataBuf.get(3));
            return response;
        }
    }
}
