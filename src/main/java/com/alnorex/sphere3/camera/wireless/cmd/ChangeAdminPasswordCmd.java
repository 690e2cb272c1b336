/*
 * Builds the request that changes the admin password and reads back whether the camera accepted
 * it. The little-endian payload holds the caller's old length, the new password's byte count
 * including a terminator, the ASCII bytes, and a trailing zero.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;
import com.google.common.base.Strings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class ChangeAdminPasswordCmd {

    private ChangeAdminPasswordCmd() {
    }


    public static CameraPacket buildRequest(int oldLen, String newPasswd) {
        // A null password is sent as an empty one, so the payload carries length 1 and only the
        // zero byte.
        newPasswd = Strings.nullToEmpty(newPasswd);
        // Counts one extra byte for the terminator; for "abc" this gives 4, so dataLen is 4 + 4 +
        // 4 = 12.
        int newPasswdLen = newPasswd.length() + 1;
        int dataLen = 4/*oLen*/ + 4/*nLen*/ + newPasswdLen;
        ByteBuffer dataBuf = ByteBuffer.allocate(CameraPacket.calculateDataSize(dataLen)).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(oldLen);
        dataBuf.putInt(newPasswdLen);
        dataBuf.put(newPasswd.getBytes(Charset.forName("US-ASCII")));
        dataBuf.put((byte) 0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.CHANGE_ADMIN_PASSWD.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public boolean passed;

        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();
            // Only an exact 1 counts as passed; 0, 2 or any other value gives false.
            response.passed = (1 == dataBuf.getInt());
            return response;
        }
    }
}
