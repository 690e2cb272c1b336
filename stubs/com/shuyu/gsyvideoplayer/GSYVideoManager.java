/*
 * Stand-in for the video player library's shared playback manager (com.shuyu.gsyvideoplayer). The
 * real library is not served by any registry here. It keeps the decoder options and the player
 * that is playing, so that releaseAllVideos can stop it. It decodes nothing.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {
    private static GSYVideoManager sInstance;

    private List<VideoOptionModel> mOptionModelList = new ArrayList<>();
    private StandardGSYVideoPlayer mPlayer;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    /**
     * Releases the player that is playing, if any.
     */
    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player;
        synchronized (GSYVideoManager.class) {
            player = instance().mPlayer;
        }
        if (player != null) {
            player.release();
        }
    }

    public synchronized void setOptionModelList(List<VideoOptionModel> optionModelList) {
        // The stub only keeps these options, while the library hands them to its IJK decoder when
        // playback starts.
        mOptionModelList = optionModelList == null ? new ArrayList<>() : new ArrayList<>(optionModelList);
    }

    /**
     * Called by the player as it starts (with itself) and as it is released (with null).
     */
    public void setPlayer(StandardGSYVideoPlayer player) {
        synchronized (GSYVideoManager.class) {
            mPlayer = player;
        }
    }

    /**
     * @return the player that is playing, or null.
     */
    public StandardGSYVideoPlayer getPlayer() {
        synchronized (GSYVideoManager.class) {
            return mPlayer;
        }
    }
}
