package com.bramerel.animation.effect.video.apps.activity;

/**
 * Passed to MobileAds in VideoShareActivity.onCreate; its callback does nothing.
 */
public final class AdInitListener implements p3.c_2 {
    public AdInitListener() {
    }

    @Override
    public final void a() {
    }
}
