package com.bramerel.animation.effect.video.apps.activity;

import android.media.MediaPlayer;

import model.AudioMetadata;

/**
 * Fills in the track length once the player is prepared, then stops and releases that player.
 */
public final class DurationReader implements MediaPlayer.OnPreparedListener {
    public final AudioMetadata audio;

    public DurationReader(AudioMetadata audio) {
        this.audio = audio;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        long duration = (long) mediaPlayer.getDuration();
        audio.duration = duration;
        mediaPlayer.stop();
        mediaPlayer.release();
    }
}
