package com.ixdelix.videomaker2.ffmpeg.exceptions;

/**
 * The ffmpeg binary is neither installed nor shipped in the app's assets.
 */
public class FfmpegLoadException extends Exception {
    public FfmpegLoadException(String message) {
        super(message);
    }
}
