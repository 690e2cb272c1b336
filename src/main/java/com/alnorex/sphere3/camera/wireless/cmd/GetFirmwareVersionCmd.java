/*
 * Requests the firmware version string and reads it from a length-prefixed ASCII reply.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class GetFirmwareVersionCmd {

    private GetFirmwareVersionCmd() {
    }


    /**
     * The payload is one zero int; the command ID alone selects the query.
     */
    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.GET_FW_VERSION.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public String fwVersion;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            // The length is read first and checked against the bytes that follow, so a bad count
            // throws instead of over-reading.
            int length = dataBuf.getInt();
            if (length < 0 || length > dataBuf.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] versionBuf = new byte[length];
            dataBuf.get(versionBuf);

            Response response = new Response();
            // The string takes exactly length bytes, so any terminator counted in the length ends
            // up in fwVersion.
            response.fwVersion = new String(versionBuf, Charset.forName("US-ASCII"));
            return response;
        }
    }
}
