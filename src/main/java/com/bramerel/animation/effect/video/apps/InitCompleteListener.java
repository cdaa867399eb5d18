package com.bramerel.animation.effect.video.apps;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Completion callback handed to MobileAds in MyApplication.onCreate.
 */
public final class InitCompleteListener implements OnInitializationCompleteListener {
    // Nothing to do once the ads SDK reports completion
    @Override
    public final void onInitializationComplete(InitializationStatus status) {}
}
