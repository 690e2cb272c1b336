package com.alnorex.docCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Yuv420DataTest {

    /** NV12 frame 6x4 (sample values = index); crop columns 2..5, rows 0..3. */
    @Test
    public void semiPlanarFrameIsCroppedToRectangle() {
        byte[] src = new byte[6 * 4 * 3 / 2];
        for (int i = 0; i < src.length; i++) src[i] = (byte) i;
        Yuv420Data data = new Yuv420Data(1, 1);

        data.set(src, 6, 4, 2, 0, 5, 3, Yuv420Data.OMX_COLOR_FormatYUV420SemiPlanar, 90);

        assertEquals(4, data.w);
        assertEquals(4, data.h);
        assertArrayEquals(new byte[] {2, 3, 4, 5, 8, 9, 10, 11, 14, 15, 16, 17, 20, 21, 22, 23}, data.y);
        assertArrayEquals(new byte[] {26, 27, 28, 29, 32, 33, 34, 35}, data.uv);
        assertEquals(Yuv420Data.UV_TEXTURE, data.mTexture);
        assertEquals(90, data.mRotateDegree);
    }

    /** I420 frame 4x2: separate U and V planes become one interleaved U,V plane. */
    @Test
    public void planarFrameInterleavesChroma() {
        byte[] src = {0, 1, 2, 3, 4, 5, 6, 7, 100, 101, (byte) 200, (byte) 201};
        Yuv420Data data = new Yuv420Data(4, 2);

        data.set(src, 4, 2, 0, 0, 3, 1, Yuv420Data.OMX_COLOR_FormatYUV420Planar, 0);

        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7}, data.y);
        assertArrayEquals(new byte[] {100, (byte) 200, 101, (byte) 201}, data.uv);
    }
}
