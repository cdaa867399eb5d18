package com.bramerel.animation.effect.video.apps.activity;

import android.view.View;

public final class MultiPhotoSpeedClickListener implements View.OnClickListener {
    public final MultiPhotoPreviewActivity.DurationAdapter owner;
    public final float speed;

    public MultiPhotoSpeedClickListener(MultiPhotoPreviewActivity.DurationAdapter owner, float speed) {
        this.owner = owner;
        this.speed = speed;
    }

    /**
     * Keeps secondsPerStep and app.zoomLevel equal, and zoomLevel later sets the ffmpeg input rate
     * as 30 / zoomLevel. notifyDataSetChanged() runs before playback restarts.
     */
    @Override
    public void onClick(View v) {
        MultiPhotoPreviewActivity activity = owner.activity;
        activity.secondsPerStep = speed;
        activity.app.zoomLevel = speed;
        owner.notifyDataSetChanged();
        owner.activity.playbackController.play();
    }
}
