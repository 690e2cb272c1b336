/*
 * Builds read or write file-open requests from a path and parses the file handle the camera
 * returns. The payload is a fixed-size, zero-padded ASCII path field followed by a 4-byte mode
 * field holding "r" or "w".
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.protocol.ProtocolConstant;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;
import com.google.common.base.Strings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class FileOpenCmd {

    private FileOpenCmd() {
    }


    public static CameraPacket buildReadRequest(String filePath) {
        return buildRequest(filePath, true);
    }


    public static CameraPacket buildWriteRequest(String filePath) {
        return buildRequest(filePath, false);
    }


    /**
     * Rejects a null, empty or over-long path before any buffer is built, so each request that is
     * sent has a path of at least one character.
     */
    private static CameraPacket buildRequest(String filePath, boolean isReadMode) {
        if (Strings.isNullOrEmpty(filePath) || filePath.length() > ProtocolConstant.MAX_FILE_PATH_LEN) {
            throw new IllegalArgumentException("File path length should be 1 ~ 255");
        }

        // Under US-ASCII, each character that cannot be mapped becomes a single replacement byte,
        // so the encoded length is the same as the character count.
        byte[] filePathArray = filePath.getBytes(Charset.forName("US-ASCII"));
        if (filePathArray.length > ProtocolConstant.MAX_FILE_PATH_LEN) {
            throw new IllegalArgumentException("Invalid file path");
        }

        // fixed 256-byte, zero-padded path field
        ByteBuffer filePathBuf = ByteBuffer.allocate(ProtocolConstant.MAX_FILE_PATH_LEN_PLUS_NULL_TERM);
        filePathBuf.order(ByteOrder.LITTLE_ENDIAN);
        // The path is written from offset 0; because allocate zero-fills, every byte after the
        // path stays zero and ends it.
        filePathBuf.put(filePathArray);
        ((Buffer) filePathBuf).rewind();

        // The mode field is 4 bytes: one ASCII letter followed by three zero bytes.
        ByteBuffer modeBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        if (isReadMode) {
            modeBuf.put("r".getBytes(Charset.forName("US-ASCII")));
        } else {
            modeBuf.put("w".getBytes(Charset.forName("US-ASCII")));
        }
        ((Buffer) modeBuf).rewind();

        // The size is the path field plus 4; with the 256-byte path field this is 260 bytes.
        ByteBuffer dataBuf = ByteBuffer.allocate(filePathBuf.limit() + modeBuf.limit());
        dataBuf.order(ByteOrder.LITTLE_ENDIAN);
        // Both source buffers were rewound, so each put copies all of its bytes and they land back
        // to back.
        dataBuf.put(filePathBuf);
        dataBuf.put(modeBuf);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(
                CameraCommandID.FOPEN.val(),
                1,
                dataBuf);
    }


    public static class Response {

        public boolean error;
        public int fileHandle;


        private Response() {
        }


        /**
         * A reply with no payload, or a handle of 0, is reported as an error. Otherwise fileHandle
         * holds the value the caller passes to later read, write or close requests.
         */
        public static Response parse(CameraPacket packet) {
            ByteBuffer dataBuf = packet.dataBuf();

            Response response = new Response();

            // This tests the buffer's limit, not its remaining bytes, so it only catches a payload
            // that is completely empty.
            if (dataBuf.limit() <= 0) {
                response.error = true;
                return response;
            }

            response.fileHandle = dataBuf.getInt();
            response.error = (0 == response.fileHandle);
            return response;
        }
    }
}
