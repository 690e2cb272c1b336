/*
 * Builds the password-check request and reads whether the camera accepted it. An empty or null
 * password sends a four-byte zero payload. Otherwise ProtocolFieldUtil builds the payload from the
 * user type and password. The reply body is a single int.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolFieldUtil;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;
import com.google.common.base.Strings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PasswordCheckCmd {

    private PasswordCheckCmd() {}

    public static CameraPacket buildRequestForAdmin() {
        // Shortcut that checks user type 1 with the password "admin".
        return buildRequest(1, "admin");
    }

    public static CameraPacket buildRequest(int userType, String password) {
        // Strings.isNullOrEmpty covers both null and "", so neither reaches
        // generatePasswordDataBuf.
        if (Strings.isNullOrEmpty(password)) {
            ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            dataBuf.putInt(0);
            ((Buffer) dataBuf).rewind();
            return new CameraPacket(CameraCommandID.PASSWORD_CHECK.val(), 1, dataBuf);
        } else {
            ByteBuffer dataBuf = ProtocolFieldUtil.generatePasswordDataBuf(userType, password);
            return new CameraPacket(CameraCommandID.PASSWORD_CHECK.val(), 1, dataBuf);
        }
    }

    public static class Response {

        public boolean passed;

        public static Response parse(CameraPacket packet) {
            ByteBuffer buf = packet.dataBuf();
            Response info = new Response();
            // Only an exact 1 counts as passed; 0, 2 or -1 all give false. Fewer than four bytes
            // left makes getInt throw BufferUnderflowException.
            info.passed = (buf.getInt() == 1);
            return info;
        }

        private Response() {}
    }
}
