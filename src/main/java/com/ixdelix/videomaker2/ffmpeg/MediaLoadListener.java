package com.ixdelix.videomaker2.ffmpeg;

/**
 * Told how FfmpegExecutor.load goes: onStart, then onSuccess or onFailure, then onFinish.
 */
public interface MediaLoadListener {
    void onSuccess();

    void onSuccess(String message);

    void onFailure();

    void onFailure(String message);

    void onStart();

    void onFinish();
}
