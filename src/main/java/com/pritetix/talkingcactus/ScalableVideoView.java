/*
 * A VideoView that can size itself to the video's aspect ratio and loop a playback range.
 * setRepeatFromTo sets the range and starts playback at its start. A timer task runs every 100 ms:
 * it restarts a stopped player at the range start, and at the range end either loops or ends the
 * motion through MotionController. Only the two-argument constructor creates the timer, and it is
 * cancelled when the view leaves its window.
 */
package com.pritetix.talkingcactus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class ScalableVideoView extends VideoView {
    /**
     * Both must be above zero for the timer to act, so a range starting at 0 ms is never looped.
     */
    private int repeatFrom;
    private int repeatTo;

    public enum DisplayMode {
        ORIGINAL, FULL_SCREEN, ZOOM
    }

    private int videoWidth = 0, videoHeight = 0;
    private DisplayMode displayMode = DisplayMode.ORIGINAL;
    Timer timer ;
    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScalableVideoView(Context context) {
        super(context);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timer = new Timer();
        // Loops the current range until it reaches the end of the last range, then resets the status
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Any exception is ignored, and the task tries again 100 ms later.
                try {
                    if (repeatFrom > 0 && repeatTo > 0) {
                        // Playback that has stopped, for example at the end of the file, is
                        // restarted from the range start.
                        if (!isPlaying()) {
                            seekTo(repeatFrom);
                            start();
                        }
                        if (getCurrentPosition() >= repeatTo) {
                            // Ranges ending before the end of repeatRanges[3] keep looping;
                            // reaching it ends the motion and resets the status to MOTION_DEFAULT.
                            if (repeatTo < SoundManager.repeatRanges[3][1]) {
                                seekTo(repeatFrom);
                                start();
                            } else {
                                MotionController.instance.setActive(false);
                                Log.d("ScalableVideoView", "ScalableVideoView - timer schedule - setStatus MOTION_DEFAULT call");
                                MotionController.instance.setStatus(MotionController.MOTION_DEFAULT);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

        }, 100, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer thread would otherwise hold this view and its activity for good.
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the parent's size unless the spec is unspecified, where it falls
        // back to 0 for width and to the video height for height.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (displayMode == DisplayMode.ORIGINAL) {
            if (videoWidth > 0 && videoHeight > 0) {
                // Compares aspect ratios by cross-multiplying. For a 1600x900 video in 1080x1920,
                // 1600*1920 is greater than 1080*900, so height becomes 1080*900/1600 = 607; a
                // relatively narrower video shrinks width instead.
                if (videoWidth * height <= width * videoHeight) {
                    if (videoWidth * height < width * videoHeight) {
                        width = height * videoWidth / videoHeight;
                    }
                } else {
                    height = width * videoHeight / videoWidth;
                }
            }
        } else if (displayMode == DisplayMode.FULL_SCREEN) {

        } else if (displayMode == DisplayMode.ZOOM) {
            if (videoWidth > 0 && videoHeight > 0) {
                // Zoom changes size only when the video is narrower than the view, then scales
                // height to keep the ratio, which can exceed the parent's height: 640x360 in a
                // width of 1080 gives 607.
                if (videoWidth < width) {
                    height = width * videoHeight / videoWidth;
                }
            }

        }
        setMeasuredDimension(width, height);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * range holds start and end in the milliseconds that seekTo uses. A seek or start on a player
     * in the wrong state throws IllegalStateException, which is ignored; the timer restarts
     * playback once the player stops.
     */
    public void setRepeatFromTo(int[] range) {
        repeatFrom = range[0];
        repeatTo = range[1];
        try {
            seekTo(repeatFrom);
            start();
        } catch (IllegalStateException e) {

        }
    }
}
