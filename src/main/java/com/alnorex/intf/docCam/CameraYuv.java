/*
 * Counterpart of CameraImage that carries a frame as Yuv420Data instead.
 */
package com.alnorex.intf.docCam;

import com.alnorex.docCam.Yuv420Data;

public interface CameraYuv {

    public Yuv420Data getBitmap();

    public boolean isValid();

    public void release();
}
