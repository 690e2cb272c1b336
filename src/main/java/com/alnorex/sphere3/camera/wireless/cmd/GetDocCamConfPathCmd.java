/*
 * Asks the camera for a configuration path by index and reads back the path as a length-prefixed
 * ASCII string.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class GetDocCamConfPathCmd {

    private GetDocCamConfPathCmd() {
    }


    /**
     * The index is sent as one little-endian int and is not checked here.
     */
    public static CameraPacket buildRequest(int confIndex) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(confIndex);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.GET_DOCCAM_CONF_PATH.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public String confPath;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            int length = dataBuf.getInt();
            // A negative length, or one longer than the bytes left, throws before any array is
            // allocated. For example, length 5 with 10 bytes remaining reads 5 bytes and leaves 5.
            if (length < 0 || length > dataBuf.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] pathBuf = new byte[length];
            dataBuf.get(pathBuf);

            Response response = new Response();
            // Every byte becomes part of the string, including any zero byte that falls within the
            // length.
            response.confPath = new String(pathBuf, Charset.forName("US-ASCII"));
            return response;
        }
    }
}
