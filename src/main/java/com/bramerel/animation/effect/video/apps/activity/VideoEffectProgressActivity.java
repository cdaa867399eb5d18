/*
 * Progress screen that registers itself as MyApplication's progressListener while resumed and
 * unregisters when stopped, so reports reach it only in that span. Each progress callback posts
 * its value to the UI thread and rewrites the same label. Preparation is scaled into 0 to 25
 * percent, while creation is shown as given. Back presses only show a toast, so the user cannot
 * leave during the save.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.service.EkloPhotoVideoService;

import ads.NativeAdHelper;
import launcher.ActivityLauncher;
import listener.ProgressListener;

/**
 * Shows save progress while the video service works, and opens the share screen when the service
 * calls onVideoSaved with the finished file.
 */
public class VideoEffectProgressActivity extends Activity implements ProgressListener {
    /**
     * Shared application object, taken from MyApplication.instance in onCreate and used for the
     * listener registration.
     */
    public MyApplication app;
    public ImageView progressImage;
    public TextView progressText;
    public String videoPath;

    @Override
    public final void onBackPressed() {
        Toast.makeText(this, "Please wait video saving in progress.", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.video_progress);
        // Keeps the display on for as long as this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.app = MyApplication.instance;
        try {
            this.progressImage = (ImageView) findViewById(R.id.img_progress);
            // Glide plays the loading GIF. A failure is caught here and does not stop the rest of
            // onCreate.
            com.bumptech.glide.Glide.with(this).asGif().load(R.drawable.loding_progress).into(this.progressImage);
        } catch (Exception e) {
        }
        try {
            NativeAdHelper.load(this, findViewById(R.id.NativeAdsLarge), findViewById(R.id.nativeAds), (NativeAdView) getLayoutInflater().inflate(R.layout.nativeads_template_view, null));
        } catch (Exception e) {
        }
        this.progressText = (TextView) findViewById(R.id.tvProgress);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.app.progressListener = this;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cleared so the application no longer holds this stopped screen as its listener.
        this.app.progressListener = null;
        MyApplication.isServiceRunning(this, EkloPhotoVideoService.class);
    }

    @Override
    public final void onVideoProgress(int progress) {
        final int value = progress;
        // Views may only be changed on the main thread, so the label update is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Multiplying and dividing by 100 leaves the value unchanged, e.g. 40 shows
                // "Creating Video 40%"; %02d pads 5 to 05.
                int percent = (int) ((value * 100.0f) / 100.0f);
                VideoEffectProgressActivity.this.progressText.setText(String.format("Creating Video %02d%%", Integer.valueOf(percent)));
            }
        });
    }

    @Override
    public final void onPrepareProgress(int progress) {
        final int value = progress;
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Scales preparation into the first quarter, e.g. 100 gives 25 and 60 gives 15.
                int percent = (int) ((value * 25.0f) / 100.0f);
                VideoEffectProgressActivity.this.progressText.setText(String.format("Preparing Video %02d%%", Integer.valueOf(percent)));
            }
        });
    }

    @Override
    public final void onVideoSaved(String path) {
        this.videoPath = path;
        Intent intent = new Intent(this, VideoShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // VideoShareActivity reads this extra to find the video to play and share.
        intent.putExtra("android.intent.extra.TEXT", this.videoPath);
        ActivityLauncher.launch(this.progressImage, intent);
    }

}
