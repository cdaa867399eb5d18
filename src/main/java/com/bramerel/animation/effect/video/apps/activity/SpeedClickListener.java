/*
 * Click handler for one speed option. It stores the speed on the preview activity, redraws the
 * option list and resumes preview playback.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.view.View;

public final class SpeedClickListener implements View.OnClickListener {
    public final EkloPhotoPreviewActivity.SpeedAdapter owner;
    public final float speed;

    public SpeedClickListener(EkloPhotoPreviewActivity.SpeedAdapter adapter, float speed) {
        owner = adapter;
        this.speed = speed;
    }

    @Override
    public final void onClick(View view) {
        EkloPhotoPreviewActivity.SpeedAdapter speedAdapter = owner;

        EkloPhotoPreviewActivity activity = speedAdapter.activity;
        activity.speed = speed;
        // The same value is kept on the application as zoomLevel, which VideoCreator divides into
        // 30 to get the input frame rate.
        activity.app.zoomLevel = (activity.speed);
        speedAdapter.notifyDataSetChanged();
        speedAdapter.activity.controller.play();
    }

}
