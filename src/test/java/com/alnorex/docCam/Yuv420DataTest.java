/*
 * Checks how Yuv420Data.set crops a decoded frame and rewrites it as a luma plane plus one
 * interleaved chroma plane. It covers semi-planar, planar, a format passed as a raw value, and a
 * tiled layout. Each source byte holds its own index, or its line index, so every expected array
 * can be traced back to where it came from.
 */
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
        // The object starts at 1×1, and set replaces its planes to fit the cropped 4×4 size.
        Yuv420Data data = new Yuv420Data(1, 1);

        // The arguments are the source, width 6, height 4, then the inclusive crop left 2, top 0,
        // right 5 and bottom 3, then format and rotation. Each luma row r starts at 6r, so its
        // columns 2..5 are 6r + 2..6r + 5. Chroma begins at byte 24 with 6-byte rows, which gives
        // 26..29 and 32..35.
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

        // Luma is bytes 0..7. The 2×1 U plane is 100, 101 and the V plane is 200, 201; they
        // interleave as U0, V0, U1, V1.
        data.set(src, 4, 2, 0, 0, 3, 1, Yuv420Data.OMX_COLOR_FormatYUV420Planar, 0);

        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7}, data.y);
        assertArrayEquals(new byte[] {100, (byte) 200, 101, (byte) 201}, data.uv);
    }

    /** NV21 frame 4x4 (sample values = index): chroma is the plane after the 16 luma bytes. */
    @Test
    public void nv21FrameTakesChromaAfterLuma() {
        byte[] src = new byte[4 * 4 * 3 / 2];
        for (int i = 0; i < src.length; i++) src[i] = (byte) i;
        Yuv420Data data = new Yuv420Data(4, 4);

        data.set(src, 4, 4, 0, 0, 3, 3, 0x7F420888, 0);

        assertArrayEquals(new byte[] {16, 17, 18, 19, 20, 21, 22, 23}, data.uv);
        assertEquals(Yuv420Data.VU_TEXTURE, data.mTexture);
    }

    /** Qualcomm 64x32-tiled frame 64x64 (sample = tile line) cropped to rows 2..61. */
    @Test
    public void tiledFrameIsCroppedToRectangle() {
        byte[] src = new byte[64 * 64 * 3];
        for (int i = 0; i < src.length; i++) src[i] = (byte) (i / 64);
        Yuv420Data data = new Yuv420Data(1, 1);

        data.set(src, 64, 64, 0, 2, 63, 61, Yuv420Data.QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka, 0);

        assertEquals(64, data.w);
        assertEquals(60, data.h);
        assertEquals(2, data.y[0]);
        assertEquals((byte) 129, data.uv[0]);
    }
}
