package com.bramerel.animation.effect.video.apps.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Registered video service; screens only ask whether it is running.
 */
public class MultiPhotoVideoService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
