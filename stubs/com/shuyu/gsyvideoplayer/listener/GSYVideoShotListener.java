/*
 * Stand-in for the video player library's snapshot callback (com.shuyu.gsyvideoplayer.listener).
 * The real library is not served by any registry here.
 */
package com.shuyu.gsyvideoplayer.listener;

import android.graphics.Bitmap;

public interface GSYVideoShotListener {
    void getBitmap(Bitmap bitmap);
}
