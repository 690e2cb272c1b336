/*
 * Requests the camera's list of supported resolutions and decodes the reply into an immutable
 * list. The request is a four-byte zero payload. The reply body is a length-prefixed ASCII string
 * of comma-separated descriptions, and parse turns each piece into a CameraResolution tagged with
 * its position in the list.
 */
package com.alnorex.sphere3.camera.wireless.cmd;

import com.alnorex.sphere3.camera.data.CameraResolution;
import com.alnorex.sphere3.camera.wireless.protocol.CameraCommandID;
import com.alnorex.sphere3.camera.wireless.worker.CameraPacket;
import com.google.common.collect.ImmutableList;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class GetResolutionTableCmd {

    private GetResolutionTableCmd() {}

    public static CameraPacket buildRequest() {
        ByteBuffer dataBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        dataBuf.putInt(0);
        ((Buffer) dataBuf).rewind();

        return new CameraPacket(CameraCommandID.GET_RESOLUTION_TABLE.val(), 1, dataBuf);
    }

    public static class Response {
        public ImmutableList<CameraResolution> resolutionTable;

        public static Response parse(CameraPacket packet) {
            ByteBuffer buf = packet.dataBuf();
            int len = buf.getInt();
            // A negative or oversized length throws BufferUnderflowException instead of failing
            // later in the array allocation or the bulk read.
            if (len < 0 || len > buf.remaining()) {
                throw new BufferUnderflowException();
            }

            byte[] data = new byte[len];
            buf.get(data);
            String str = new String(data, Charset.forName("US-ASCII"));

            // String.split drops trailing empty pieces, so "a,b," gives two entries. An empty
            // string still gives one empty entry, so a zero-length body reaches the parser once
            // with index 0.
            String[] descList = str.split(",");
            CameraResolution[] resolutions = new CameraResolution[descList.length];
            for (int i = 0; i < descList.length; i++) {
                String desc = descList[i];
                // The loop index is passed along, so the first description gets 0, the second 1,
                // and so on.
                CameraResolution r = CameraResolution.parseResolutionDesc(desc, i);
                resolutions[i] = r;
            }

            Response info = new Response();
            // ImmutableList.copyOf rejects null elements, so a null from the parser makes this
            // throw.
            info.resolutionTable = ImmutableList.copyOf(resolutions);
            return info;
        }

        private Response() {}
    }


}
