package com.ixdelix.videomaker2.ffmpeg.exceptions;

/**
 * A command could not be started: the binary is missing or the process failed to launch.
 */
public class FfmpegCommandException extends Exception {
    public FfmpegCommandException(String message) {
        super(message);
    }
}
