/*
 * Stand-in for the video player library's playback event callback
 * (com.shuyu.gsyvideoplayer.listener). The real library is not served by any registry here; the
 * app only clears it, so it has no events.
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * The library's interface declares many playback callbacks; this stub declares none.
 */
public interface VideoAllCallBack {
}
