package com.bramerel.animation.effect.video.apps.activity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Callback with an empty body, passed by VideoCreationActivity and VideoShareActivity to MobileAds.initialize.
 */
public final class AdInitListener implements OnInitializationCompleteListener
{
    @Override
    public final void onInitializationComplete(InitializationStatus status) {}
}
