package com.ixdelix.videomaker2;

/**
 * One created video as MyCreations reads it: duration in milliseconds, file path and title.
 */
public class VideoInfo {
    public long duration;
    public String path;
    public String title;
}
