/*
 * Builds focus-control requests, each with an eight-byte payload of an operation code followed by
 * a value. Auto focus sends 0 with value 0, increment sends 1 and decrement sends 2, each with
 * value 1. Setting a position sends 3 with the caller's value.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SetFocusCmd {

    private SetFocusCmd() {}

    public static CameraPacket buildAutoFocusRequest() {
        return buildRequest(0, 0);
    }

    public static CameraPacket buildIncFocusRequest() {
        return buildRequest(1, 1);
    }

    public static CameraPacket buildDecFocusRequest() {
        return buildRequest(2, 1);
    }

    public static CameraPacket buildSetFocusPosRequest(int value) {
        return buildRequest(3, value);
    }

    private static CameraPacket buildRequest(int op, int value) {
        ByteBuffer dataBuf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // Operation first, value second, both little-endian; buildSetFocusPosRequest(250) sends 3
        // and then 250.
        dataBuf.putInt(op);
        dataBuf.putInt(value);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.SET_FOCUS.val(), 1, dataBuf);
    }
}
