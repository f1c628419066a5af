package com.ixdelix.videomaker2.ffmpeg;

/**
 * Told how one FfmpegExecutor.execute command goes, on the main thread: onStart, each line ffmpeg
 * prints to onProgress, the whole output to onSuccess (exit code 0) or onFailure, then onFinish.
 */
public interface FfmpegCallback {
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
