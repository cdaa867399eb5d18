/*
 * Playback calls reach the listener only after VideoView has acted on them, and only if a listener
 * is set.
 */
package com.bramerel.animation.effect.video.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener each time playback starts or pauses.
 */
public class MyVideoView extends VideoView {
    /**
     * Null until setOnPlayPauseListner is called; start and pause then skip the callback.
     */
    public PlayPauseListener playPauseListener;

    public interface PlayPauseListener {
        void onVideoPlay();

        void onVideoPause();
    }

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPlayPauseListner(PlayPauseListener listener) {
        this.playPauseListener = listener;
    }

    @Override
    public void start() {
        // super runs first, so the listener sees the new playback state.
        super.start();
        if (this.playPauseListener != null) {
            this.playPauseListener.onVideoPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (this.playPauseListener != null) {
            this.playPauseListener.onVideoPause();
        }
    }
}
