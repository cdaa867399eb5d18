/*
 * Handles a tap on the splash screen's start view: it picks the storage or media permissions that
 * fit the running Android version, asks for any not yet granted, and moves on only when none is
 * missing. Moving on means loading the image buckets, placing a PermissionGrantedCallback in
 * AdManager.callback and then calling AdManager.show. When permissions are requested, this click
 * does nothing more, and SplashActivity.onRequestPermissionsResult handles the answer.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.os.Build;
import android.view.View;

import com.bramerel.animation.effect.video.apps.MyApplication;

import java.util.ArrayList;

import ads.AdManager;
import app.ActivityPermissions;
import content.ContextPermissions;

public final class PermissionClickListener implements View.OnClickListener {
    public final SplashActivity activity;

    public PermissionClickListener(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = SplashActivity.INITIAL_INDEX;
        boolean granted = false;
        SplashActivity splashActivity = this.activity;
        // From API 33 the media image and video permissions are checked. A result other than 0
        // (PackageManager.PERMISSION_GRANTED) puts that permission in the list, so only missing
        // ones are requested.
        if (Build.VERSION.SDK_INT >= 33) {
            int imagesPermission = ContextPermissions.checkSelfPermission(splashActivity, "android.permission.READ_MEDIA_IMAGES");
            int videoPermission = ContextPermissions.checkSelfPermission(splashActivity, "android.permission.READ_MEDIA_VIDEO");
            ArrayList arrayList = new ArrayList();
            if (imagesPermission != 0) {
                arrayList.add("android.permission.READ_MEDIA_IMAGES");
            }
            if (videoPermission != 0) {
                arrayList.add("android.permission.READ_MEDIA_VIDEO");
            }
            // Example: images granted and video denied leaves one entry, so only READ_MEDIA_VIDEO
            // is requested and granted stays false.
            if (arrayList.isEmpty()) {
                granted = true;
            } else {
                ActivityPermissions.requestPermissions(splashActivity, (String[]) arrayList.toArray(new String[arrayList.size()]), 123);
            }
        } else if (Build.VERSION.SDK_INT < 23) {
            granted = true;
        } else {
            int readPermission = ContextPermissions.checkSelfPermission(splashActivity, "android.permission.READ_EXTERNAL_STORAGE");
            int writePermission = ContextPermissions.checkSelfPermission(splashActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
            ArrayList arrayList2 = new ArrayList();
            if (readPermission != 0) {
                arrayList2.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (writePermission != 0) {
                arrayList2.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (arrayList2.isEmpty()) {
                granted = true;
            } else {
                ActivityPermissions.requestPermissions(splashActivity, (String[]) arrayList2.toArray(new String[arrayList2.size()]), 123);
            }
        }
        // The callback is assigned before AdManager.show, so it is already in place when the ad is
        // shown.
        if (granted) {
            MyApplication.instance.loadImageBuckets();
            AdManager.callback = new PermissionGrantedCallback(this);
            AdManager.show(splashActivity);
        }
    }
}
