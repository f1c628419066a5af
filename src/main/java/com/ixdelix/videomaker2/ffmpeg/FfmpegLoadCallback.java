package com.ixdelix.videomaker2.ffmpeg;

/**
 * A MediaLoadListener that ignores every call, so a caller overrides only the ones it needs.
 */
public class FfmpegLoadCallback implements MediaLoadListener {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
