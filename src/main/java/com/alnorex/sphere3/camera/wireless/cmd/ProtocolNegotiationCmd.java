/*
 * Proposes a protocol version to the camera and decodes its answer: the version it selected and
 * the version it supports. A selected value of -1 marks no match.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ProtocolNegotiationCmd {

    private ProtocolNegotiationCmd() {}

    public static final int RESP_NO_MATCHED_VERSION = -1;

    public static CameraPacket buildRequest(int version) {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        // The proposed version is sent unchanged as one little-endian int.
        dataBuf.putInt(version);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.PROTOCOL_NEGOTIATION.val(), 1, dataBuf);
    }

    public static class Response {

        public boolean error;
        public int selectedVersion;
        public int supportedVersion;

        public static Response parse(CameraPacket packet) {
            ByteBuffer buf = packet.dataBuf();

            Response info = new Response();
            // The two relative reads must stay in this order: the first int is the selected
            // version, the second the supported one. A body shorter than eight bytes throws
            // BufferUnderflowException.
            info.selectedVersion = buf.getInt();
            info.supportedVersion = buf.getInt();
            // error is true only for -1; supportedVersion is still filled in then.
            info.error = (info.selectedVersion == RESP_NO_MATCHED_VERSION);
            return info;
        }

        private Response() {}
    }
}
