/*
 * Builds the user-change request and reads whether the camera accepted it. It uses the same
 * payload choice and one-int reply as the password check.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolFieldUtil;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UserChangeCmd {

    private UserChangeCmd() {}

    public static CameraPacket buildRequestForAdmin() {
        // Shortcut for user type 1 with the password "admin".
        return buildRequest(1, "admin");
    }

    public static CameraPacket buildRequest(int userType, String password) {
        // Only an empty string takes this branch; a null password throws NullPointerException from
        // isEmpty.
        if (password.isEmpty() ){
            ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            dataBuf.putInt(0);
            ((Buffer) dataBuf).rewind();
            return new CameraPacket(CameraCommandID.USER_CHANGE.val(), 1, dataBuf);
        }
        else {
            ByteBuffer dataBuf = ProtocolFieldUtil.generatePasswordDataBuf(userType, password);
            return new CameraPacket(CameraCommandID.USER_CHANGE.val(), 1, dataBuf);
        }
    }

    public static class Response {

        public boolean passed;

        public static Response parse(CameraPacket packet) {
            ByteBuffer buf = packet.dataBuf();
            Response info = new Response();
            // passed is true only for an exact 1. A body shorter than four bytes makes getInt
            // throw BufferUnderflowException.
            info.passed = (buf.getInt() == 1);
            return info;
        }

        private Response() {}
    }
}
