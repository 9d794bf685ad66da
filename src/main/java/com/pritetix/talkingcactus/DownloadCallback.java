/*
 * Reports a download's storage check, progress, completion and error to its caller.
 */
package com.pritetix.talkingcactus;

public interface DownloadCallback {
    long onStorageCheck(long contentLength);
    void onComplete();
    void onProgress(int progress);
    void onError();
}
