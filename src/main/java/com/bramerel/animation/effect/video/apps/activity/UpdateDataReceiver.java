/*
 * Receiver that SplashActivity registers for ACTION_UPDATE_DATA; its onReceive is empty, so
 * delivered broadcasts have no effect.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class UpdateDataReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
    }
}
