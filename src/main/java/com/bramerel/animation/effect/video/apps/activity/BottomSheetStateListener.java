/*
 * Watches the bottom sheet of EkloPhotoPreviewActivity and pauses the preview's controller once
 * the sheet reaches the expanded state. Sliding is ignored, and no state here resumes playback.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
    /**
     * The preview screen whose controller is paused; it is set once in the constructor.
     */
    public final EkloPhotoPreviewActivity owner;

    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
    public final void onSlide(View bottomSheet, float slideOffset) {
    }

    public BottomSheetStateListener(EkloPhotoPreviewActivity ekloPhotoPreviewActivity) {
        this.owner = ekloPhotoPreviewActivity;
    }

    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
    public final void onStateChanged(View bottomSheet, int newState) {
        // Pause the preview once the sheet is expanded
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            // The paused flag is checked first, so pause() is not called on a controller that is
            // already stopped.
            if (!owner.controller.paused) {
                owner.controller.pause();
            }
        }
    }
}
