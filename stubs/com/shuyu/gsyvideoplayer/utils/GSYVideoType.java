/*
 * Stand-in for the video player library's process-wide render settings
 * (com.shuyu.gsyvideoplayer.utils). The real library is not served by any registry here. The
 * stand-in renders nothing; it only keeps the values.
 */
package com.shuyu.gsyvideoplayer.utils;

/**
 * Unlike the library, this stub has no getters, so the stored values are never read.
 */
public final class GSYVideoType {
    /** Render type: a GL surface, which takes a transform matrix. */
    public static final int GLSURFACE = 2;

    private static int sRenderType;
    private static int sShowType;

    private GSYVideoType() {
    }

    public static synchronized void setRenderType(int renderType) {
        sRenderType = renderType;
    }

    /**
     * @param showType 0 fills the view whatever the video's aspect ratio.
     */
    public static synchronized void setShowType(int showType) {
        sShowType = showType;
    }
}
