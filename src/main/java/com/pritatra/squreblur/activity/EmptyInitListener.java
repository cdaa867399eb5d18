/*
 * Passed to MobileAds.initialize by the trim screen; it ignores the initialization status, so
 * nothing waits on it.
 */
package com.pritatra.squreblur.activity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class EmptyInitListener implements OnInitializationCompleteListener {

    @Override
    public final void onInitializationComplete(InitializationStatus status) {

    }
}
