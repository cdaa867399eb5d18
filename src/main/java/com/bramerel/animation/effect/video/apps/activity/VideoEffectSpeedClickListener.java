/*
 * Click handler bound to one speed value; a tap applies that speed to the video-effect preview.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.view.View;

public final class VideoEffectSpeedClickListener implements View.OnClickListener {
    public final VideoEffectPreviewActivity.SpeedSelector owner;
    public final float speed;

    public VideoEffectSpeedClickListener(VideoEffectPreviewActivity.SpeedSelector owner, float speed) {
        this.owner = owner;
        this.speed = speed;
    }

    /**
     * Writes the chosen speed to both secondsPerStep and app.zoomLevel, then calls owner.notifyDataSetChanged() and
     * restarts playback.
     */
    @Override
    public void onClick(View v) {
        // The speed is stored as given with no range check, so any float, including 0, reaches
        // secondsPerStep and zoomLevel unchanged.
        VideoEffectPreviewActivity activity = owner.activity;
        activity.secondsPerStep = speed;
        activity.app.zoomLevel = speed;
        owner.notifyDataSetChanged();
        owner.activity.playbackController.play();
    }
}
