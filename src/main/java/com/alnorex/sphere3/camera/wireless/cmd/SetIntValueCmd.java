/*
 * Builds requests that set brightness, contrast or exposure to an integer, and reads which command
 * a reply belongs to. The three public builders differ only in command ID. They share one private
 * builder that sends the value as a single little-endian int.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetIntValueCmd {

    private SetIntValueCmd() {}

    public static CameraPacket buildSetBrightnessRequest(int val) {
        return buildRequest(CameraCommandID.SET_BRIGHTNESS, val);
    }

    public static CameraPacket buildSetContrastRequest(int val) {
        return buildRequest(CameraCommandID.SET_CONTRAST, val);
    }

    public static CameraPacket buildSetExposureRequest(int val) {
        return buildRequest(CameraCommandID.SET_EXPOSURE, val);
    }

    private static CameraPacket buildRequest(CameraCommandID cmdID, int val) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        // No range check happens here; the value goes out as given.
        dataBuf.putInt(val);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(cmdID.val(), 1, dataBuf);
    }

    public static class Response {
        public CameraCommandID commandID;

        public static Response parse(CameraPacket packet) {
            Response info = new Response();
            // Only the command ID is taken from the reply. The body is never read, so its contents
            // do not affect the result.
            info.commandID = CameraCommandID.fromVal(packet.command());
            return info;
        }

        private Response() {}
    }
}
