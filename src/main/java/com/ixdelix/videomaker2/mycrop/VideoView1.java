/*
 * Extends VideoView so callers hear about playback changes made through start and pause. Each of
 * those calls the base method first and then the registered PlayPauseListener, if there is one.
 */
package com.ixdelix.videomaker2.mycrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoView1 extends VideoView{

    public interface PlayPauseListener{
        void onPlaybackStarted();
        void onPlaybackPaused();
    }

    /**
     * Null until setOnPlayPauseListner. A new listener replaces the old one, and passing null
     * stops the callbacks.
     */
    PlayPauseListener playPauseListener;

    public VideoView1(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public VideoView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoView1(Context context) {
        super(context);
    }

    @Override
    public void start() {
        super.start();

        if (this.playPauseListener != null){
            this.playPauseListener.onPlaybackStarted();
        }
    }

    @Override
    public void pause() {
        super.pause();

        if (this.playPauseListener != null){
            this.playPauseListener.onPlaybackPaused();
        }
    }

    public void setOnPlayPauseListner(PlayPauseListener listener){
        this.playPauseListener = listener;
    }
}
