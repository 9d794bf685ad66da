package com.pritetix.talkingcactus;

/**
 * Listener of AudioDownloader. computePercent returns the status: 0 keeps downloading, any other
 * value cancels.
 */
public interface DownloadCallback2 {
    int computePercent(long bytes);
    void updateProgress(int progress);
    void setMaxProgress(int max);
    void setState(int state);
    void onFinish();
    void onFailure();
}
