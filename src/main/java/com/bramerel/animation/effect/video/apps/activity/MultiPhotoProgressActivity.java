/*
 * Screen shown while a multi-photo video is being saved: it keeps the display on, plays a loading
 * GIF, loads native ads and shows a percentage text. It registers itself as the application's
 * progressListener while resumed and clears that on stop, so callbacks reach it only while it is
 * visible. Preparing fills the first quarter of the displayed percentage and creating fills the
 * rest. When saving ends it keeps the path and hands AdManager a share action before showing an
 * ad. Back presses only show a toast.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.service.MultiPhotoVideoService;

import ralletia.ShareMultiPhotoAction;

import ads.AdManager;
import ads.NativeAdHelper;

import listener.ProgressListener;

public class MultiPhotoProgressActivity extends Activity implements ProgressListener {
    public MyApplication app;
    public ImageView progressImage;
    public TextView progressText;
    public String videoPath ;

    @Override
    public void onVideoSaved(final String path) {

        this.videoPath = path;
        // The share action is set before AdManager.show so it is already in place when show runs.
        AdManager.callback = new ShareMultiPhotoAction(this);
        AdManager.show(this);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_progress);
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, so the display stays awake during
        // the save.
        getWindow().addFlags(128);

        this.app = MyApplication.instance;

        // A GIF load failure is swallowed, and the screen opens without the animation.
        try {
            this.progressImage = (ImageView) this.findViewById(R.id.img_progress);
            com.bumptech.glide.Glide.with(this).asGif().load(R.drawable.loding_progress).into(this.progressImage);


        } catch (Exception ignored) {
        }

        try
        {
            // Ad setup errors are swallowed so the progress text still appears.
            NativeAdHelper.load(this, this.findViewById(R.id.NativeAdsLarge), this.findViewById(R.id.nativeAds), (NativeAdView) getLayoutInflater().inflate(R.layout.nativeads_template_view, null));
        } catch (Exception ignored)
        {
        }


        this.progressText = this.findViewById(R.id.tvProgress);

    }
    @Override
    public void onResume() {
        super.onResume();
        this.app.progressListener = this;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.app.progressListener = null;
        MyApplication.isServiceRunning(this, MultiPhotoVideoService.class);
    }

    @Override
    public void onVideoProgress(int progress) {
        // Posted to the UI thread so the TextView is only changed there, whichever thread reports
        // progress.
        runOnUiThread(new Runnable() {
            public void run() {
                // Maps progress into the range starting at 25, after the preparing quarter. For
                // example, 40 gives 40 * 75 / 100 = 30, plus 25, which shows "Creating Video 55%".
                // A value of 100 shows 100%.
                progressText.setText(String.format("Creating Video %02d%%", (int) (((float) progress) * 75.0f / 100.0f) + 25));
            }
        });
    }

    @Override
    public void onPrepareProgress(int progress) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Takes a quarter of the value, so 100 shows 25% and 8 shows "Preparing Video
                // 02%", padded by %02d.
                progressText.setText(String.format("Preparing Video %02d%%", (int) (((float) progress) * 25.0f / 100.0f)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen while saving. A duration of 1 is
        // Toast.LENGTH_LONG.
        Toast.makeText(this, "Please wait video saving in progress.", 1).show();
    }

    @Override
    public final View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


}
