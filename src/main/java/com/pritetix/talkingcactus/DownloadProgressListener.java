/*
 * Carries a download's sizes, progress and outcome to the screen; only computePercent's answer
 * flows back to steer the download.
 */
package com.pritetix.talkingcactus;

/**
 * Listener of AudioDownloader. computePercent returns the status: 0 keeps downloading, any other
 * value cancels.
 */
public interface DownloadProgressListener {
    int computePercent(long bytes);
    void updateProgress(int progress);
    void setMaxProgress(int max);
    void setTotalBytes(int totalBytes);
    void onFinish();
    void onFailure();
}
