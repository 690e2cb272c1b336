/*
 * Requests the battery state and splits the single int in the reply into a battery level and a
 * charging flag.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.data.BatteryStatus;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GetBatteryStsCmd {

    private GetBatteryStsCmd() {
    }


    /**
     * The request carries one zero int as its only payload.
     */
    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.GET_BATTERY_STS.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public BatteryStatus batteryStatus;
        public boolean charging;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            int value = dataBuf.getInt();

            Response response = new Response();
            // The low 16 bits carry the status; for 0x00010032, only 0x0032 is passed on.
            response.batteryStatus = BatteryStatus.fromGetBatteryStsResponse(0xFFFF & value);
            // Any nonzero bit in the high half means charging, so 0x00010032 reports true.
            response.charging = (0 != (0xFFFF0000 & value));
            return response;
        }
    }
}
