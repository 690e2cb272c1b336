/*
 * Queries a range made of two unsigned 16-bit values; only the focus range has a public builder.
 * The reply records the command ID the packet carries, so a caller can tell which query it
 * answers. It stores that ID next to the range read from the first four bytes of the body.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.util.IntRange;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetShortValueRangeCmd {

    private GetShortValueRangeCmd() {}

    public static CameraPacket buildGetFocusRangeRequest() {
        return buildRequest(CameraCommandID.GET_FOCUS_RANGE);
    }

    /**
     * Every range query sends the same four-byte zero payload and differs only in command ID.
     */
    private static CameraPacket buildRequest(CameraCommandID cmdID) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(cmdID.val(), 1, dataBuf);
    }

    public static class Response {
        public CameraCommandID commandID;
        public IntRange range;

        public static Response parse(CameraPacket packet) {
            ByteBuffer buf = packet.dataBuf();

            Response info = new Response();
            info.commandID = CameraCommandID.fromVal(packet.command());
            // Absolute reads at offsets 0 and 2 ignore the buffer position. Masking with 0xFFFF
            // makes the values unsigned, so a raw short of -1 becomes 65535.
            info.range = IntRange.create(buf.getShort(0) & 0xFFFF, buf.getShort(2) & 0xFFFF);

            return info;
        }

        private Response() {}
    }
}
