/*
 * Builds file-write requests that send a block of bytes to an open handle and parses the count the
 * camera reports back.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileWriteCmd {

    private FileWriteCmd() {
    }


    public static CameraPacket buildRequest(int handle, byte[] data) {
        // Wrapping shares the array rather than copying it, and gives position 0 and a limit equal
        // to the array length.
        return buildRequest(handle, ByteBuffer.wrap(data));
    }


    /**
     * The data's limit is sent as the byte count, so data is expected to sit at position 0;
     * otherwise the count and the bytes copied would differ.
     */
    public static CameraPacket buildRequest(int handle, ByteBuffer data) {
        ByteBuffer dataBuf = ByteBuffer.allocate(CameraPacket.calculateDataSize(8 + data.limit())).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(handle);
        dataBuf.putInt(data.limit());
        // Copying advances data's position to its limit, so the caller's buffer is left fully
        // consumed.
        dataBuf.put(data);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.FWRITE.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public int nWrite;


        private Response() {
        }


        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();
            response.nWrite = dataBuf.getInt();
            return response;
        }
    }
}
