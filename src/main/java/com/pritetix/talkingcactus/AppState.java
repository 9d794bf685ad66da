/*
 * Static fields link the activity, the sound manager and its recording thread. videoView and
 * backgroundView must be assigned before any motion or recording starts, because both are posted
 * to without a null check.
 */
package com.pritetix.talkingcactus;

import android.view.View;

/**
 * State shared by the main screen and the sound manager. sensitivity and pitchScale hold the
 * record_sens and sound_hz settings, 1 to 10 once FullscreenActivity has loaded them.
 */
public class AppState {
    public static int counter;
    public static SoundManager soundManager;
    public static int sensitivity;
    public static int pitchScale;
    public static ScalableVideoView videoView;
    public static View backgroundView;
}
