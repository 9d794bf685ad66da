/*
 * SoundManager extends this class and calls setStatus from its recording thread. The view change
 * itself runs later on the view's thread, through post.
 */
package com.pritetix.talkingcactus;

import android.util.Log;

/**
 * The cactus's motion: the status picks the range of the video that loops, and active marks a
 * motion under way (talking or waving). instance is the live SoundManager.
 */
public class MotionController {
    public static final int MOTION_DEFAULT = 0;
    public static final int MOTION_LISTEN = 1;
    public static final int MOTION_TALK = 2;
    private static final String[] MOTION_NAMES = {"MOTION_DEFAULT", "MOTION_LISTEN", "MOTION_TALK", "MOTION_WAVE"};

    /**
     * Set by every constructor call, so it points at the most recently built controller.
     */
    public static MotionController instance;
    /**
     * volatile because the recording thread reads it in its loop, while other threads may change
     * it.
     */
    protected volatile boolean active;

    MotionController() {
        instance = this;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Loops the video over SoundManager.repeatRanges[status]; safe to call from any thread.
     */
    public void setStatus(int status) {
        // status must be 0 to 3. The name lookup here throws for any other value before anything
        // is posted.
        Log.d("MotionController", "setStatus " + MOTION_NAMES[status]);
        final ScalableVideoView videoView = AppState.videoView;
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.setRepeatFromTo(SoundManager.repeatRanges[status]);
            }
        });
    }
}
