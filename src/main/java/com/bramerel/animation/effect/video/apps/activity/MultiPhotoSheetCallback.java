/*
 * Pauses the multi-photo preview's playback when its bottom sheet is fully expanded, by reacting
 * to BottomSheetBehavior state changes.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class MultiPhotoSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final MultiPhotoPreviewActivity activity;

    public MultiPhotoSheetCallback(MultiPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Only the expanded state acts; collapsing never resumes playback, and the paused check
        // avoids pausing twice.
        if (newState == BottomSheetBehavior.STATE_EXPANDED && !activity.playbackController.paused) {
            activity.playbackController.pause();
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // No-op
    }
}
