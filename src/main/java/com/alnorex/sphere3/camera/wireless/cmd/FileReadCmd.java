/*
 * Builds file-read requests for an open handle and copies the returned bytes out of the reply. The
 * request asks for up to MAX_SIZE_OF_FREAD bytes. The reply is a little-endian count followed by
 * that many data bytes.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolConstant;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileReadCmd {

    private FileReadCmd() {
    }


    /**
     * Every public read asks for the largest allowed chunk.
     */
    public static CameraPacket buildRequest(int handle) {
        return buildRequest(handle, ProtocolConstant.MAX_SIZE_OF_FREAD);
    }


    /**
     * Only the upper bound is checked; len itself is sent as given.
     */
    private static CameraPacket buildRequest(int handle, int len) {
        if (len > ProtocolConstant.MAX_SIZE_OF_FREAD) {
            throw new IllegalArgumentException("Max size of FREAD is " + ProtocolConstant.MAX_SIZE_OF_FREAD);
        }

        // The payload is the handle followed by the requested length, both as little-endian ints.
        ByteBuffer dataBuf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(handle);
        dataBuf.putInt(len);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.FREAD.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public ByteBuffer readBuf;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();
            int nRead = dataBuf.getInt();
            // Rejects a negative count or one larger than the bytes that follow it, so the copy
            // below never runs past the payload.
            if (nRead < 0 || nRead > dataBuf.remaining()) {
                throw new BufferUnderflowException();
            }
            ((Buffer) dataBuf).limit(dataBuf.position() + nRead);
            response.readBuf = ByteBuffer.allocate(nRead).order(ByteOrder.LITTLE_ENDIAN);
            response.readBuf.put(dataBuf);
            ((Buffer) response.readBuf).rewind();
            return response;
        }
    }
}
