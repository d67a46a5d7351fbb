package com.lorsanex.cloudread.util;

import android.content.Context;

/**
 * Starts a video the way PlayMedia does (network and wifi checks, then the full-screen player).
 */
public class VideoPlayerHelper {

    private static VideoPlayerHelper instance;

    public static synchronized VideoPlayerHelper getInstance() {
        if (instance == null) {
            instance = new VideoPlayerHelper();
        }
        return instance;
    }

    /**
     * isPlay true skips the confirmation asked when not on wifi.
     */
    public void play(Context context, boolean isPlay, String url, String title) {
        PlayMedia.getInstance().playMediaVideo(context, isPlay, url, title);
    }
}
