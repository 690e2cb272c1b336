/*
 * Polls the camera for its current status and unpacks the reply into flicker, freeze, exposure,
 * brightness, contrast, mode and capture fields. An empty reply body counts as no status and only
 * sets hasUpdated to false.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.data.CameraFlicker;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetUpdateInfoStatusCmd {

    private GetUpdateInfoStatusCmd() {}

    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.GET_UPDATEINFO_STATUS.val(), 1, dataBuf);
    }

    public static class Response {

        public boolean hasUpdated;
        public CameraFlicker flicker;
        public boolean freezeStatus;
        public int exposure, brightness, contrast;
        public int cameraMode;
        public boolean captureAction;

        public static Response parse(CameraPacket packet) {
            ByteBuffer buf = packet.dataBuf();

            Response info = new Response();
            // With a non-empty body, each read below uses an absolute index up to 39. The body
            // must hold at least 40 bytes, or get throws IndexOutOfBoundsException.
            if (buf.limit() > 0) {
                info.hasUpdated = true;
                // Only bit 0 of byte 0 reaches the flicker lookup, so it sees 0 or 1. Bit 0x20 of
                // the same byte is the freeze flag, so a byte of 0x21 gives input 1 and freeze
                // true.
                info.flicker = CameraFlicker.fromGetUpdateInfoStatusResponse(buf.get(0) & 0x01);
                info.freezeStatus = (buf.get(0) & 0x20) != 0;
                // Masking with 0xFF reads each byte unsigned, so a raw byte of -56 becomes 200.
                info.exposure = buf.get(14) & 0xFF;
                info.brightness = buf.get(15) & 0xFF;
                info.contrast = buf.get(16) & 0xFF;
                info.cameraMode = buf.get(36) & 0xFF;
                info.captureAction = (buf.get(39) & 0x02) != 0;
            } else {
                // All other fields keep their defaults: null flicker, false flags and zero values.
                info.hasUpdated = false;
            }
            return info;
        }

        private Response() {}
    }
}
