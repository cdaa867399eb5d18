/*
 * Ad completion callback set by PermissionClickListener. When onComplete runs, it starts
 * StartAppScreenActivity from the splash activity the listener holds, then finishes that activity
 * so it leaves the back stack.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.content.Intent;

import ads.AdLoadListener;

public final class PermissionGrantedCallback implements AdLoadListener {
    public final PermissionClickListener listener;

    public PermissionGrantedCallback(PermissionClickListener permissionClickListener) {
        this.listener = permissionClickListener;
    }

    @Override
    public final void onComplete() {
        PermissionClickListener permissionClickListener = this.listener;
        permissionClickListener.activity.startActivity(new Intent(permissionClickListener.activity, StartAppScreenActivity.class));
        permissionClickListener.activity.finish();
    }
}
