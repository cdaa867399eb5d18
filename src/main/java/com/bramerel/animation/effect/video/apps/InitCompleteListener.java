package com.bramerel.animation.effect.video.apps;

import p3.c_2;

/**
 * Completion callback handed to MobileAds in MyApplication.onCreate.
 */
public final class InitCompleteListener implements c_2 {
    // Nothing to do once the ads SDK reports completion
    @Override
    public final void a() {}
}
