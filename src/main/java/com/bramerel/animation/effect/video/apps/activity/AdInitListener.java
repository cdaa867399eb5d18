package com.bramerel.animation.effect.video.apps.activity;

import p3.c_2;

/**
 * Callback with an empty body, passed by VideoCreationActivity to MobileAds.a.
 */
public final class AdInitListener implements c_2
{
    @Override
    public final void a() {}
}
