/*
 * Receives the single stream URL chosen once a video's formats are resolved.
 */
package com.pritetix.talkingcactus.youtube;

public interface UrlCallback {
    void onUrlResolved(String url);
}
