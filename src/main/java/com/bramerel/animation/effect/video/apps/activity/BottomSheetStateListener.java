package com.bramerel.animation.effect.video.apps.activity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetStateListener extends BottomSheetBehavior.c_2 {
    public final EkloPhotoPreviewActivity owner;

    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.c_2
    public final void a() {
    }

    public BottomSheetStateListener(EkloPhotoPreviewActivity ekloPhotoPreviewActivity) {
        this.owner = ekloPhotoPreviewActivity;
    }

    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.c_2
    public final void b(int i) {
        // Pause the preview once the sheet is expanded
        if (i == 3) {
            // Pauses only when not already paused, so repeated expanded states do not pause twice.
            if (!owner.controller.paused) {
                owner.controller.pause();
            }
        }
    }
}
