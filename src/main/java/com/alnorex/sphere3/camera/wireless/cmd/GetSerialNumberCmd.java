/*
 * Requests the camera's serial number and decodes the reply, whose body is a four-byte length
 * followed by that many ASCII bytes.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class GetSerialNumberCmd {

    private GetSerialNumberCmd() {}

    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.GET_SERIAL_NUMBER.val(), 1, dataBuf);
    }

    public static class Response {
        public String serialNumber;

        public static Response parse(CameraPacket packet) {
            ByteBuffer buf = packet.dataBuf();
            // The length is a relative read, so it is taken from the buffer's current position
            // rather than from byte 0.
            int dataLen = buf.getInt();
            // A negative or oversized length throws BufferUnderflowException; a length of 0 gives
            // an empty serial number.
            if (dataLen < 0 || dataLen > buf.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] data = new byte[dataLen];
            buf.get(data);

            Response info = new Response();
            // The bytes are decoded as they are, with no trimming, so padding bytes within the
            // declared length stay in the string; non-ASCII bytes become the charset's replacement
            // character.
            info.serialNumber = new String(data, Charset.forName("US-ASCII"));

            return info;
        }

        private Response() {}
    }
}
