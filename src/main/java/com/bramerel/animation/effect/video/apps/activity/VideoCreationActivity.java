/*
 * Lists the videos this app has saved, queried from MediaStore by their path under
 * FileStorage.videoOutputDir, newest first, in a single-column list with an anchored adaptive
 * banner ad. Rows whose file is gone from disk are left out, and tapping the empty view opens
 * multi-photo selection. The banner is built after layout so its width is known, and pause, resume
 * and destroy are forwarded to it. When started with the EXTRA_FROM_VIDEO extra, back also reopens
 * StartAppScreenActivity in a fresh task.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import adapter.VideoAlbumAdapter;
import decoration.SpacingItemDecoration;
import launcher.ActivityLauncher;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.google.android.gms.ads.MobileAds;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.view.EmptyRecyclerView;

import model.VideoItem;
import storage.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.RequestConfiguration;

public class VideoCreationActivity extends Activity  {

    public FrameLayout adContainer;
    public EmptyRecyclerView recyclerView;
    public AdView adView;
    public ArrayList<VideoItem> videoItems;
    /**
     * True when the launching intent carries the EXTRA_FROM_VIDEO extra; only onBackPressed reads
     * it.
     */
    public boolean launchedFromVideo = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // Broadcasts MEDIA_MOUNTED for the output folder URI before the MediaStore query
            // further down; any exception is printed and the screen still opens.
            Uri uri = Uri.fromFile(FileStorage.videoOutputDir.getAbsoluteFile());
            sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", uri));
        }  catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        launchedFromVideo = getIntent().hasExtra("EXTRA_FROM_VIDEO");
        setContentView(R.layout.video_album);
        try {
            findViewById(R.id.btn_done).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_apptitle)).setText("Created Video");
        } catch (Exception ignored) {
        }
        try {
            // Any failure in ad setup is printed and skipped, so the video list below is still
            // built.
            MobileAds.initialize(this, new AdInitListener());
            ArrayList<String> testDeviceList = new ArrayList();
            List<String> testDevices = Arrays.asList("YOUR_TEST_DEVICE_ID");
            testDeviceList.clear();
            if (testDevices != null) {
                testDeviceList.addAll(testDevices);
            }
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceList).build());
            this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            // Posted to the container so the banner is built after layout, when getWidth can
            // return the real width.
            this.adContainer.post(new Runnable() {
                public void run() {
                    adView = new AdView(VideoCreationActivity.this);
                    adView.setAdUnitId(getResources().getString(R.string.admob_Banner));
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    // Get width in pixels
                    Display display = getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    float density = outMetrics.density;
                    float adWidthPixels = adContainer.getWidth();
                    // If the ad hasn't been laid out, default to the full screen width
                    if (adWidthPixels == 0) {
                        adWidthPixels = outMetrics.widthPixels;
                    }
                    // The adaptive size call takes dp: a 1080 px wide container at density 2.75
                    // gives 1080 / 2.75 = 392.7, truncated to 392.
                    int adWidth = (int) (adWidthPixels / density);
                    AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(VideoCreationActivity.this, adWidth);
                    adView.setAdSize(adSize);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.recyclerView = (EmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
        this.videoItems = new ArrayList<>();
        String[] strArr = {"_data", "_id", "bucket_display_name", "duration", "title", "datetaken", "_display_name"};
        // The LIKE pattern wraps the output folder path in % on both sides, so any video whose
        // _data contains that path matches, including files in subfolders; rows come newest
        // datetaken first.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, strArr, "_data like ?", new String[]{"%" + FileStorage.videoOutputDir.getAbsolutePath() + "%"}, "datetaken DESC");
        // With no matching rows the list stays empty and only the cursor is closed.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("duration");
            int columnIndex2 = cursor.getColumnIndex("_data");
            int columnIndex3 = cursor.getColumnIndex("title");
            int columnIndex4 = cursor.getColumnIndex("datetaken");
            do {
                VideoItem videoItem = new VideoItem();
                videoItem.duration = cursor.getLong(columnIndex);
                videoItem.path = cursor.getString(columnIndex2);
                videoItem.title = cursor.getString(columnIndex3);
                videoItem.dateTaken = cursor.getLong(columnIndex4);
                // Rows whose file is not on disk are skipped.
                if (new File(videoItem.path).exists()) {
                    videoItems.add(videoItem);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // A grid with span count 1 lays the items out as one column.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // list_empty is registered as the empty view and also gets the click listener at the end
        // of onCreate.
        this.recyclerView.setEmptyView(findViewById(R.id.list_empty));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.spacing)));
        recyclerView.setAdapter(new VideoAlbumAdapter(VideoCreationActivity.this, this.videoItems));
        findViewById(R.id.list_empty).setOnClickListener(new OpenSelectionClickListener());
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed runs first and finishes this screen; with launchedFromVideo set, the
        // start screen is then opened with NEW_TASK and CLEAR_TASK so it replaces the back stack.
        super.onBackPressed();
        if (launchedFromVideo) {
            Intent startMainIntent = new Intent(this, StartAppScreenActivity.class);
            startMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityLauncher.launch(this.recyclerView, startMainIntent);
            finish();
        }
    }

    /**
     * Resets MyApplication.ready and the video callback before launch, matching the steps
     * StartAppScreenActivity takes for the same screen.
     */
    public final class OpenSelectionClickListener implements View.OnClickListener {

        public void onClick(View v) {
            Intent intent = new Intent(VideoCreationActivity.this, MultiPhotoSelectionActivity.class);
            MyApplication.ready = false;
            MyApplication.instance.setVideoCallback(null);
            ActivityLauncher.launch(v, intent);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // adView stays null when ad setup failed or the posted runnable has not run yet, so
            // each lifecycle hook checks it.
            if (this.adView != null) {
                this.adView.destroy();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        try {
            if (this.adView != null) {
                this.adView.pause();
            }
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            if (this.adView != null) {
                this.adView.resume();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public final View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public static final int defaultValue = 0;
}
