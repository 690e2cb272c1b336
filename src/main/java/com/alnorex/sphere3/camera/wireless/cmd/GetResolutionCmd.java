/*
 * Requests the camera's current resolution and decodes the reply. buildRequest sends a four-byte
 * zero payload. Response.parse reads a length-prefixed ASCII description from the reply body and
 * hands it to CameraResolution for parsing.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.data.CameraResolution;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class GetResolutionCmd {

    private GetResolutionCmd() {}

    public static CameraPacket buildRequest() {
        // The payload is one little-endian int of zero, four zero bytes; the rewind below puts the
        // position back to 0 so all four bytes are readable again.
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.GET_RESOLUTION.val(), 1, dataBuf);
    }

    public static class Response {
        public CameraResolution resolution;

        public static Response parse(CameraPacket packet) {
            ByteBuffer buf = packet.dataBuf();
            int len = buf.getInt();
            // A negative length, or one longer than what is left (e.g. 12 with 8 bytes remaining),
            // throws before the array is allocated.
            if (len < 0 || len > buf.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] data = new byte[len];
            buf.get(data);
            String str = new String(data, Charset.forName("US-ASCII"));

            Response info = new Response();
            info.resolution = CameraResolution.parseResolutionDescWithLevel(str);
            return info;
        }

        private Response() {}
    }
}
