/*
 * Builds range queries for brightness, contrast and exposure that share one payload format, and
 * parses the reply into a range. The command ID in the reply tells the caller which setting the
 * range belongs to.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.util.IntRange;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetByteValueRangeCmd {

    private GetByteValueRangeCmd() {
    }


    public static CameraPacket buildGetBrightnessRangeRequest() {
        return buildRequest(CameraCommandID.GET_BRIGHTNESS_RANGE);
    }


    public static CameraPacket buildGetContrastRangeRequest() {
        return buildRequest(CameraCommandID.GET_CONTRAST_RANGE);
    }


    public static CameraPacket buildGetExposureRangeRequest() {
        return buildRequest(CameraCommandID.GET_EXPOSURE_RANGE);
    }


    /**
     * Only the command ID differs between the three requests; the payload is always one zero int.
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
        public IntRange range;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();
            // The command is taken from the reply packet, so a single parser serves all three
            // queries.
            response.commandID = CameraCommandID.fromVal(packet.command());
            // Reads bytes 0 and 1 by absolute index, masking each so it becomes unsigned; bytes
            // 0x10 and 0xF0 give 16 and 240. The buffer position is not moved.
            response.range = IntRange.create(0xFF & dataBuf.get(0), 0xFF & dataBuf.get(1));
            return response;
        }
    }
}
