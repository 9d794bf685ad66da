package com.pritetix.talkingcactus.youtube;

/**
 * What the watch page tells of the video itself; no caller reads it yet.
 */
public class VideoMeta {
}
