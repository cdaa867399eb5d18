/*
 * Each start bumps the shared generation counter and starts a thread that draws into one reused
 * square bitmap, writes each frame as a JPEG and appends its path to app.recentPaths under a lock
 * on that list. Before every frame the thread calls stopped(), so a newer start, onDestroy or a
 * set MyApplication.ready ends an older render before it writes or lists more. The loop rereads
 * app.selectedImages on every pair and treats app.maxImages as a rewind mark, which it resets to
 * Integer.MAX_VALUE once used. Progress is posted to app.progressListener on the main thread, and
 * a finished render sets both flags, cancels the notification and stops the service.
 */
package com.bramerel.animation.effect.video.apps.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import model.ImageItem;
import storage.FileStorage;
import theme.AssetPreparer;

/**
 * Renders the slideshow frames: 30 frames for each pair of neighbouring selected photos, drawn
 * with the transition theme named by the "selected_theme" extra into that theme's folder. Each
 * frame path goes to app.recentPaths as soon as it is written, so the preview plays it at once.
 */
public class MultiPhotoSaveService extends Service {
    /**
     * Frames per photo pair, so recentPaths holds pair * FRAMES paths once that many pairs are
     * done.
     */
    public static final int FRAMES = 30;
    /**
     * Side in pixels of every frame and of every loaded photo.
     */
    public static final int SIZE = 480;
    public static final int NOTIFICATION_ID = 1001;
    /**
     * Both flags are cleared on each start and set together only by a render that reaches the end
     * without being stopped; volatile so other threads see the change.
     */
    public static volatile boolean isCompleted = false;
    public static volatile boolean saveCompleted = false;

    /** A new start replaces the render that runs. */
    private static volatile int generation = 0;
    /**
     * Bound to the main looper so listener callbacks run on the UI thread, not the render thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isCompleted = false;
        saveCompleted = false;
        // The new render's number; any render holding an older number sees itself as stopped.
        final int gen = ++generation;
        String name = intent == null ? null : intent.getStringExtra("selected_theme");
        AssetPreparer theme = MyApplication.instance.transitionType;
        try {
            // A null or unknown name makes valueOf throw, which leaves the app's transitionType as
            // the theme.
            theme = AssetPreparer.valueOf(name);
        } catch (Exception ignored) {
        }
        final AssetPreparer selected = theme;
        showNotification();
        new Thread(new Runnable() {
            @Override
            public void run() {
                render(selected, gen);
            }
        }).start();
        // The system does not restart the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // A stopped service ends its render.
        generation++;
        super.onDestroy();
    }

    /**
     * True when a newer start or onDestroy changed generation, or when MyApplication.ready is set.
     */
    private boolean stopped(int gen) {
        return gen != generation || MyApplication.ready;
    }

    private void render(AssetPreparer theme, int gen) {
        MyApplication app = MyApplication.instance;
        theme.prepare();
        File dir = new File(FileStorage.getBaseDir(this), theme.toString());
        // One bitmap serves every frame; each frame clears it to black before drawing.
        Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // Index of the first photo of the pair being drawn: pair k goes from image k to image k +
        // 1.
        int pair = 0;
        while (true) {
            if (stopped(gen)) {
                return;
            }
            // Photos from maxImages on were moved or removed: their frames are drawn again.
            if (app.maxImages < pair) {
                // With maxImages 2 while pair is 5, drawing resumes at pair 2 and recentPaths is
                // cut to 60 paths, the frames of pairs 0 and 1. A negative mark clears the list; a
                // mark equal to pair changes nothing.
                pair = Math.max(0, app.maxImages);
                app.maxImages = Integer.MAX_VALUE;
                synchronized (app.recentPaths) {
                    while (app.recentPaths.size() > pair * FRAMES) {
                        app.recentPaths.remove(app.recentPaths.size() - 1);
                    }
                }
            }
            ArrayList<ImageItem> images = app.selectedImages;
            // With fewer than two photos there are no pairs and the loop ends at once, so the
            // render completes with no frames.
            int pairs = images.size() - 1;
            if (pair >= pairs) {
                break;
            }
            // Both photos are decoded for each pair, so a photo in the middle is loaded twice.
            Bitmap from = load(images.get(pair).path);
            Bitmap to = load(images.get(pair + 1).path);
            for (int i = 0; i < FRAMES; i++) {
                if (stopped(gen)) {
                    return;
                }
                canvas.drawColor(Color.BLACK);
                // t runs from 0 at i = 0 to exactly 1 at i = 29, so the first and last frames show
                // each photo whole.
                draw(theme, canvas, from, to, i / (float) (FRAMES - 1));
                // Names such as img_003_07.jpg, pair then frame, zero padded so that name order is
                // play order while pair stays below 1000.
                File file = new File(dir, String.format("img_%03d_%02d.jpg", pair, i));
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (Exception e) {
                    // A failed write is only printed; the path is still listed below.
                    e.printStackTrace();
                }
                synchronized (app.recentPaths) {
                    // Rechecked under the lock so a render replaced during this frame adds no path
                    // after the newer render has started.
                    if (gen == generation) {
                        app.recentPaths.add(file.getAbsolutePath());
                    }
                }
            }
            pair++;
            // Percent of finished pairs, for example 75 after 3 of 4.
            progress(app, pairs == 0 ? 100 : pair * 100 / pairs);
        }
        // Checked again so a render stopped right as the loop ended does not report completion.
        if (stopped(gen)) {
            return;
        }
        isCompleted = true;
        saveCompleted = true;
        progress(app, 100);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        stopSelf();
    }

    /**
     * The listener is read when the posted task runs, so one set or cleared in the meantime is
     * respected.
     */
    private void progress(final MyApplication app, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (app.progressListener != null) {
                    app.progressListener.onPrepareProgress(percent);
                }
            }
        });
    }

    /** The photo scaled to fill the square frame; a photo that cannot be read stays black. */
    private Bitmap load(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This decode only fills in the image size and returns no bitmap.
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while the shorter side stays at least SIZE after another
        // halving: a 2000×1500 photo gets 2 (1500 / 2 = 750, 1500 / 4 = 375), decoding at about
        // 1000×750.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        Bitmap square = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.BLACK);
        if (source != null) {
            // Centre crop to a square: at 1000×750 the side is 750, left is 125 and top is 0, then
            // scaled to 480.
            int side = Math.min(source.getWidth(), source.getHeight());
            int left = (source.getWidth() - side) / 2;
            int top = (source.getHeight() - side) / 2;
            canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, SIZE, SIZE), new Paint(Paint.FILTER_BITMAP_FLAG));
            source.recycle();
        }
        return square;
    }

    /** One frame of the theme's transition, t going from 0 (first photo) to 1 (second photo). */
    private static void draw(AssetPreparer theme, Canvas canvas, Bitmap from, Bitmap to, float t) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Chosen by the constant's name; any theme not listed gets the plain crossfade below.
        switch (theme.name()) {
            case "Slide": {
                // The pair scrolls left: at t = 0.5 the offset is 240, so each photo shows half.
                int offset = Math.round(t * SIZE);
                canvas.drawBitmap(from, -offset, 0, paint);
                canvas.drawBitmap(to, SIZE - offset, 0, paint);
                break;
            }
            case "Zoom": {
                // The first photo grows by up to SIZE / 2 on each side, twice its size at t = 1,
                // while it fades out and the second fades in.
                int grow = Math.round(t * SIZE / 2f);
                paint.setAlpha(Math.round((1 - t) * 255));
                canvas.drawBitmap(from, null, new Rect(-grow, -grow, SIZE + grow, SIZE + grow), paint);
                paint.setAlpha(Math.round(t * 255));
                canvas.drawBitmap(to, 0, 0, paint);
                break;
            }
            case "Shine": {
                canvas.drawBitmap(from, 0, 0, paint);
                paint.setAlpha(Math.round(t * 255));
                canvas.drawBitmap(to, 0, 0, paint);
                // A white flash that peaks half way.
                Paint light = new Paint();
                light.setColor(Color.WHITE);
                // The sine is 0 at both ends and 1 at t = 0.5, where the white overlay reaches
                // alpha 160.
                light.setAlpha(Math.round((float) Math.sin(Math.PI * t) * 160));
                canvas.drawRect(0, 0, SIZE, SIZE, light);
                break;
            }
            default: {
                canvas.drawBitmap(from, 0, 0, paint);
                paint.setAlpha(Math.round(t * 255));
                canvas.drawBitmap(to, 0, 0, paint);
            }
        }
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26; the same id "render" is passed to the builder below.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("render", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, "render")
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.loading_msg_screen))
                .setOngoing(true)
                .build());
    }
}
