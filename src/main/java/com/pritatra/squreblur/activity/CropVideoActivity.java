/*
 * Lets the user pick a time range of a video and turns that range into a square 480x480 clip, with
 * the scaled video centred over a blurred copy of itself. onCreate loads the path from the intent
 * into a VideoView. Once the player is prepared, a RangeSeekBar spanning the full duration is
 * added, and its callbacks keep startMillis, endMillis and the two time strings current. A 100 ms
 * progress loop drives the labels and seek bar and pauses playback at the range end. The Done
 * button hands the strings to FfmpegRunner, and on success opens VideoEffectPreviewActivity with
 * the output path left in MyApplication.selectedPath.
 */
package com.pritatra.squreblur.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.VideoEffectPreviewActivity;

import ads.NativeAdHelper;
import storage.FileStorage;
import ffmpeg.FfmpegRunner;
import ffmpeg.FfmpegCallback;
import ralletia.NetworkApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.RequestConfiguration;

/**
 * Acts as its own listener for the play button, touches on the video, the seek bar and the range
 * bar.
 */
public class CropVideoActivity extends Activity implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.RangeSeekBarListener<Integer>, MediaPlayer.OnCompletionListener {
    public static final int DEFAULT_INDEX = 0;
    public VideoView videoView;
    public LinearLayout progressLayout;
    public ImageButton playButton;
    public RelativeLayout rangeContainer;
    public RangeSeekBar<Integer> rangeSeekBar;
    /**
     * Length of the selected range as HH:MM:SS, passed to the encoder as the -t value; it keeps
     * whole seconds only, so 15500 ms becomes "00:00:15".
     */
    public String durationString;
    public SeekBar audioSeekBar;
    public TextView currentTimeText;
    public TextView endTimeText;
    public TextView trimStartText;
    /**
     * Start of the selected range as HH:MM:SS, used as the -ss value when trimming.
     */
    public String startTimeString;
    public MediaPlayer mediaPlayer;
    /**
     * Incremented by the trimming countdown on each tick and capped at 16, because the increment
     * stops once the count exceeds 15.
     */
    public int tickCount = 0;
    public Button doneButton;
    public TextView titleText;
    public ImageView progressImage;
    public FrameLayout adContainer;
    public AdView bannerAdView;
    /**
     * Absolute path of the themes directory, set early in onCreate; the thumbnail check and the
     * extraction task both build their paths from it.
     */
    public String themeDirPath;
    /**
     * Stays false until the player is prepared; it then becomes true when the video is no wider
     * than it is tall, and it chooses which scale filter startTrimming uses.
     */
    public Boolean isPortrait = false;
    /**
     * Selected range bounds in milliseconds. endMillis stays 0 until the player is prepared, and
     * the progress loop treats that as having no end yet.
     */
    public int startMillis;
    public int endMillis;

    /**
     * Called by the range bar when a thumb moves. Only the bound that changed triggers a seek, so
     * the preview shows the frame the user is adjusting.
     */
    public final void onRangeChanged(Number min_value, Number max_value) {
        Integer min_value2 = (Integer) min_value;
        Integer max_value2 = (Integer) max_value;
        if (this.startMillis != min_value2) {
            this.videoView.seekTo(min_value2);
            this.trimStartText.setText(formatTime(min_value2));
        }
        if (this.endMillis != max_value2) {
            // Seeks one second before the new end so the frame shown lies inside the range; for a
            // 20000 ms end the view seeks to 19000.
            this.videoView.seekTo(max_value2 - 1000);
        }
        this.startMillis = min_value2;
        this.endMillis = max_value2;
        this.audioSeekBar.setSecondaryProgress(min_value2);
        // Both strings are rebuilt from the new bounds: min 5000 and max 20000 give "00:00:05" and
        // "00:00:15", which startTrimming passes to the encoder unchanged.
        this.startTimeString = formatTime(min_value2);
        this.durationString = formatTime(max_value2 - min_value2);
        this.audioSeekBar.setProgress(min_value2);
    }

    public CropVideoActivity() {
        new Handler();
        this.isPaused = false;
        this.progressUpdater = new ProgressUpdater();
        // Reposts itself on rangeHandler every 100 ms once it has been posted; it does no other
        // work.
        this.rangeUpdaterTask = new Runnable() {
            @Override
            public final void run() {
                CropVideoActivity.this.rangeHandler.postDelayed(CropVideoActivity.this.rangeUpdaterTask, 100);
            }
        };
    }

    @Override
    @SuppressLint({"NewApi", "CutPasteId"})
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Layout, ads and display setup share this try, so a failure skips the rest of this block
        // silently while the player setup below still runs.
        try {
            setContentView(R.layout.crop_video);
            this.themeDirPath = FileStorage.getThemesDir(this).getAbsolutePath();
            try {
                MobileAds.initialize(this, new EmptyInitListener());
                List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
                ArrayList arrayList = new ArrayList();
                arrayList.clear();
                if (testDeviceIds != null) {
                    arrayList.addAll(testDeviceIds);
                }
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(arrayList).build());


                this.adContainer = findViewById(R.id.ad_view_container);

                // Built in a posted runnable so the container has been laid out and getWidth
                // returns its measured width.
                this.adContainer.post(new Runnable() {
                    @Override
                    public final void run() {
                        CropVideoActivity cropVideoActivity = CropVideoActivity.this;
                        cropVideoActivity.bannerAdView = new AdView(cropVideoActivity);
                        cropVideoActivity.bannerAdView.setAdUnitId(cropVideoActivity.getResources().getString(R.string.admob_Banner));
                        cropVideoActivity.adContainer.removeAllViews();
                        cropVideoActivity.adContainer.addView(cropVideoActivity.bannerAdView);


                        Display display = cropVideoActivity.getWindowManager().getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);

                        float density = outMetrics.density;

                        float adWidthPixels = cropVideoActivity.adContainer.getWidth();

                        // A zero width means the container has not been measured yet, so the full
                        // screen width is used instead.
                        if (adWidthPixels == 0) {
                            adWidthPixels = outMetrics.widthPixels;
                        }

                        // Adaptive banner sizes take dp, so the pixel width is divided by density;
                        // 1080 px at density 2.75 gives 392 dp after truncation.
                        int adWidth = (int) (adWidthPixels / density);

                        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(cropVideoActivity, adWidth);
                        cropVideoActivity.bannerAdView.setAdSize(adSize);

                        AdRequest adRequest = new AdRequest.Builder().build();
                        cropVideoActivity.bannerAdView.loadAd(adRequest);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            NetworkApp.sdkVersion = defaultDisplay.getWidth();
            // Keeps the screen on while this activity is shown, including during the trim.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }

        try {
            this.videoView = findViewById(R.id.videoViewplayer);
            this.audioSeekBar = findViewById(R.id.seekbaraudio);
            this.rangeContainer = findViewById(R.id.seekbarrang);
            this.playButton = findViewById(R.id.imgbtnplays);
            this.currentTimeText = findViewById(R.id.txtmin_dur);
            this.endTimeText = findViewById(R.id.txtmaxdur);
            this.trimStartText = findViewById(R.id.txtmindur);
            // The source path comes from the selectedVideoPath extra and is also kept in
            // MyApplication.lastPath, which startTrimming reads as the encoder input. A missing
            // extra throws inside this try, so the rest of the player setup is skipped.
            String stringExtra = getIntent().getExtras().getString("selectedVideoPath");
            MyApplication.lastPath = stringExtra;
            try {
                this.videoView.setVideoPath(stringExtra);
                this.videoView.start();
                this.videoView.pause();
                if (!this.videoView.isPlaying()) {
                    this.playButton.setBackground(getResources().getDrawable(R.drawable.pausevideocutsong));
                }
                // Duration, orientation and the range bar are only known after preparation, so
                // PreparedListener sets them up.
                this.videoView.setOnPreparedListener(new CropVideoActivity.PreparedListener());
            } catch (Exception e2) {

            }
            this.videoView.setOnCompletionListener(new CropVideoActivity.CompletionListener());
            this.videoView.setOnTouchListener(this);
            this.playButton.setOnClickListener(this);
            this.audioSeekBar.setProgress(0);
            // Starts the 100 ms progress loop; it is removed in onDestroy and while the user drags
            // the seek bar.
            this.progressHandler.postDelayed(this.progressUpdater, 100);
            this.audioSeekBar.setOnSeekBarChangeListener(this);
            this.startMillis = 0;
            this.currentTimeText.setText("00:00:00");
            this.trimStartText.setText("00:00:00");
            this.startTimeString = "00:00:00";
            // formatTime(0) gives "00:00:00"; PreparedListener replaces this with the full
            // duration.
            this.durationString = formatTime(0);
        } catch (Exception e3) {
        }
        this.progressLayout = findViewById(R.id.lin_progressview);
        this.progressLayout.setVisibility(View.GONE);

        // thumb.png inside the extracted theme8 folder marks a finished extraction; when it is
        // absent, the theme zips are copied and unpacked in the background.
        File file = new File(this.themeDirPath + "/theme8/thumb.png");
        if (!file.isFile()) {
            new ThemeExtractTask().execute("");
        }
        try {
            this.titleText = findViewById(R.id.txt_apptitle);
            this.titleText.setText(getResources().getString(R.string.Trim_Video));
            this.doneButton = findViewById(R.id.btn_done);
            this.doneButton.setVisibility(View.VISIBLE);

            this.doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Hiding the button first stops a second tap from starting another encode
                        // while one is running.
                        CropVideoActivity.this.doneButton.setVisibility(View.GONE);
                        if (CropVideoActivity.this.videoView.isPlaying()) {
                            CropVideoActivity.this.videoView.pause();
                        }
                        CropVideoActivity.this.progressLayout = findViewById(R.id.lin_progressview);
                        // A visible progress layout also makes onBackPressed refuse to leave.
                        CropVideoActivity.this.progressLayout.setVisibility(View.VISIBLE);
                        CropVideoActivity.this.titleText.setText(getResources().getString(R.string.Video_Trimming));

                        try {
                            CropVideoActivity.this.progressImage = findViewById(R.id.img_progress);
                            Glide.with(CropVideoActivity.this).asGif().load(R.drawable.loding_progress).into(CropVideoActivity.this.progressImage);
                        } catch (Exception e2) {
                        }

                        try {
                            NativeAdHelper.load(
                                    CropVideoActivity.this,
                                    findViewById(R.id.NativeAdsLarge),
                                    findViewById(R.id.nativeAds),
                                    (NativeAdView) getLayoutInflater().inflate(R.layout.nativeads_template_view, null)
                            );
                        } catch (Exception ignored) {
                        }
                        // Only reached if nothing above threw outside the inner tries, since the
                        // rest of this handler shares one outer try.
                        CropVideoActivity.this.startTrimming();
                    } catch (Exception e2) {
                    }
                }
            });
        } catch (Exception e2) {
        }
    }

    @SuppressLint({"DefaultLocale"})
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String formatTime(long j) {
        // Splits milliseconds into hours, minutes and seconds, each wrapped into its range:
        // 3725000 ms gives "01:02:05". Hours wrap after a day, so 25 hours prints as "01".
        return String.format("%02d:%02d:%02d", ((int) TimeUnit.MILLISECONDS.toHours(j)) % 24, ((int) TimeUnit.MILLISECONDS.toMinutes(j)) % 60, ((int) TimeUnit.MILLISECONDS.toSeconds(j)) % 60);
    }

    /**
     * Writes each entry of zipFile under targetDirectory, creating folders as needed, in 8192-byte
     * chunks.
     */
    public static void unzip(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                File file = new File(targetDirectory, nextEntry.getName());
                // A file entry needs only its parent folder to exist; a folder entry needs the
                // folder itself.
                File file2 = nextEntry.isDirectory() ? file : file.getParentFile();
                if (!file2.isDirectory() && !file2.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + file2.getAbsolutePath());
                } else if (!nextEntry.isDirectory()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        while (true) {
                            int read = zipInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } finally {
            // Closes the stream and deletes the zip whether extraction finished or threw.
            zipInputStream.close();
            if (zipFile.isFile()) {
                zipFile.delete();
            }
        }
    }


    /**
     * Copies each asset under theme whose name contains .zip into the themes directory, then
     * unpacks theme8.zip into a theme8 folder; IO failures are only printed.
     */
    public final class ThemeExtractTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                File themeDirFile = new File(themeDirPath);
                if (!themeDirFile.exists()) {
                    themeDirFile.mkdirs();
                }
                AssetManager assetManager = getApplicationContext().getAssets();
                for (String assetName : assetManager.list("theme")) {
                    if (assetName.indexOf(".zip") != -1) {
                        InputStream inputStream = assetManager.open("theme/" + assetName);
                        byte[] buffer = new byte[inputStream.available()];
                        inputStream.read(buffer);
                        inputStream.close();
                        FileOutputStream fileOutputStream = new FileOutputStream(themeDirPath + "/" + assetName);
                        fileOutputStream.write(buffer);
                        fileOutputStream.close();
                    }
                }
                // Only theme8 is unpacked here, so the other copied zips stay in the directory as
                // they are.
                unzip(new File(themeDirPath + "/" + "theme8.zip"), new File(themeDirPath + "/" + "theme8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    @SuppressLint({"SimpleDateFormat"})
    public final void startTrimming() {
        // Runs for 300000 ms with a tick every 2000 ms, about 150 ticks, and only counts them into
        // tickCount.
        new CountDownTimer(300000, 2000) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long j) {
                CropVideoActivity cropVideoActivity = CropVideoActivity.this;
                if (cropVideoActivity.tickCount <= 15) {
                    cropVideoActivity.tickCount++;
                }
            }
        }.start();
        File f = FileStorage.getTempDir(this);
        if (!f.exists()) {
            f.mkdirs();
        }
        MyApplication.selectedPath = FileStorage.getTempDir(this).getAbsolutePath() + "/temp_blur.mp4";
        File f2 = new File(MyApplication.selectedPath);
        // An earlier output is removed first so the new encode does not find an existing file at
        // this path.
        if (f2.isFile()) {
            f2.delete();
        }

        // Square 480x480 output: the blurred video fills the background, the scaled video sits centred on top
        // An argument list, so that a path with spaces or quotes stays one argument
        String[] command;
        // In portrait the first input is scaled to 480 high, so a 720x1280 source becomes 270x480
        // and overlays at x = (480-270)/2 = 105; landscape scales to 480 wide instead. The blur
        // radius min(h,w)/20 comes to 24 on the 480x480 copy, and the commas inside min are
        // escaped so the filter graph does not split there.
        if (this.isPortrait) {
            command = new String[]{"-i", MyApplication.lastPath, "-i", MyApplication.lastPath, "-ss", this.startTimeString, "-t", this.durationString, "-filter_complex", "[0:v]scale=-1:480[scaled_video];[1:v]scale=480:480,boxblur=luma_radius=min(h\\,w)/20:luma_power=1:chroma_radius=min(cw\\,ch)/20:chroma_power=1[blur_image];[blur_image][scaled_video]overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2[outv]", "-c:v", "libx264", "-aspect", "480/480", "-map", "[outv]", "-map", "0:a", "-c:a", "copy", MyApplication.selectedPath};
        } else {
            // -ss and -t come after both inputs, so they trim the output. Audio comes unchanged
            // from the first input through -map 0:a and -c:a copy.
            command = new String[]{"-i", MyApplication.lastPath, "-i", MyApplication.lastPath, "-ss", this.startTimeString, "-t", this.durationString, "-filter_complex", "[0:v]scale=480:-1[scaled_video];[1:v]scale=480:480,boxblur=luma_radius=min(h\\,w)/20:luma_power=1:chroma_radius=min(cw\\,ch)/20:chroma_power=1[blur_image];[blur_image][scaled_video]overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2[outv]", "-c:v", "libx264", "-aspect", "480/480", "-map", "[outv]", "-map", "0:a", "-c:a", "copy", MyApplication.selectedPath};
        }
        FfmpegRunner.execute(Arrays.asList(command), new FfmpegCallback() {

            @Override
            public void onFailure() {
                // Restores the Done button, the title and the hidden progress layout so the user
                // can try again.
                try {
                    CropVideoActivity.this.doneButton.setVisibility(View.VISIBLE);
                    CropVideoActivity.this.titleText = findViewById(R.id.txt_apptitle);
                    CropVideoActivity cropVideoActivity = CropVideoActivity.this;
                    cropVideoActivity.titleText.setText(cropVideoActivity.getResources().getString(R.string.Trim_Video));
                    CropVideoActivity.this.progressLayout.setVisibility(View.GONE);
                    Toast.makeText(CropVideoActivity.this.getApplicationContext(), "Please try again...", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }

            @Override
            public void onProgress(float f) {
            }

            @Override
            public void onVideoReady() {
                try {
                    // The output path is already in MyApplication.selectedPath, so the intent
                    // carries no extras; CLEAR_TOP is set and this screen then finishes.
                    Intent intent = new Intent(CropVideoActivity.this, VideoEffectPreviewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CropVideoActivity.this.startActivity(intent);
                    CropVideoActivity.this.finish();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void onBackPressed() {
        // The progress layout is shown only while trimming runs, and back is blocked with a toast
        // during that time.
        if (this.progressLayout.getVisibility() == View.VISIBLE) {
            Toast.makeText(getApplicationContext(), "Trimming Video in Process...", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set by CompletionListener when playback reaches the end, so the next tap on the play button
     * restarts from the range start.
     */
    public boolean isPaused;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgbtnplays) {
            // The player is known only once the video is prepared.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.setVolume(0.75f, 0.75f);
                this.mediaPlayer.setVolume(0.75f, 0.75f);
            }
            // Both start branches seek to startMillis, so playback resumes from the range start
            // rather than the paused position; the button background switches between the two
            // drawables to match.
            if (this.isPaused) {
                this.isPaused = false;
                this.videoView.start();
                this.videoView.seekTo(this.startMillis);
                this.playButton.setBackgroundResource(R.drawable.playvideocuttsong);
            } else if (!this.videoView.isPlaying()) {
                this.videoView.start();
                this.videoView.seekTo(this.startMillis);
                this.playButton.setBackgroundResource(R.drawable.playvideocuttsong);
            } else {
                this.videoView.pause();
                this.videoView.seekTo(this.startMillis);
                this.playButton.setBackgroundResource(R.drawable.pausevideocutsong);
            }
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer2) {
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the progress loop so it no longer touches views after the activity is destroyed.
        this.progressHandler.removeCallbacks(this.progressUpdater);
        try {
            AdView adView = bannerAdView;
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPause() {
        AdView adView = bannerAdView;
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public final void onRestart() {
        super.onRestart();
        // Resets the play button to the same drawable that is set when playback pauses.
        this.playButton.setBackground(getResources().getDrawable(R.drawable.pausevideocutsong));
    }

    @Override
    public final void onResume() {
        super.onResume();
        AdView adView = bannerAdView;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Halting the loop while the user drags keeps it from overwriting the thumb position.
        this.progressHandler.removeCallbacks(this.progressUpdater);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Resumes the loop after the drag; onProgressChanged is empty, so dragging this bar does
        // not seek the video.
        this.progressHandler.postDelayed(this.progressUpdater, 100);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch on the video only pauses it; returning false leaves the event to the view's own
        // handling.
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.playButton.setBackgroundResource(R.drawable.pausevideocutsong);
        }
        return false;
    }

    public final class CompletionListener implements MediaPlayer.OnCompletionListener {
        CompletionListener() {
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            CropVideoActivity.this.playButton.setBackgroundResource(R.drawable.pausevideocutsong);
            CropVideoActivity.this.isPaused = true;
        }
    }

    public final class PreparedListener implements MediaPlayer.OnPreparedListener {
        PreparedListener() {
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            try {
                CropVideoActivity.this.mediaPlayer = mediaPlayer;
                CropVideoActivity.this.isPortrait = mediaPlayer.getVideoWidth() <= mediaPlayer.getVideoHeight();
                CropVideoActivity.this.audioSeekBar.setMax(mediaPlayer.getDuration());
                CropVideoActivity.this.endMillis = mediaPlayer.getDuration();

                CropVideoActivity cropVideoActivity = CropVideoActivity.this;
                cropVideoActivity.durationString = formatTime(mediaPlayer.getDuration());
                CropVideoActivity.this.endTimeText.setText(CropVideoActivity.this.durationString);

                // The range bar is built here because its limits need the duration; it replaces
                // any earlier bar in the container, and this activity receives its range changes.
                CropVideoActivity.this.rangeSeekBar = new RangeSeekBar(CropVideoActivity.this);
                CropVideoActivity.this.rangeSeekBar.minRangeValue = 0;
                CropVideoActivity.this.rangeSeekBar.maxRangeValue = mediaPlayer.getDuration();
                CropVideoActivity.this.rangeSeekBar.applyRangeValues();
                CropVideoActivity.this.rangeSeekBar.setSelectedMinValue(0);
                CropVideoActivity.this.rangeSeekBar.setSelectedMaxValue(mediaPlayer.getDuration());

                CropVideoActivity.this.rangeContainer.removeAllViews();
                CropVideoActivity.this.rangeContainer.addView(CropVideoActivity.this.rangeSeekBar);

                CropVideoActivity.this.rangeSeekBar.setOnRangeSeekBarChangeListener(CropVideoActivity.this);
            } catch (Exception e) {
            }
        }
    }

    public final Handler progressHandler = new Handler();
    public final Handler rangeHandler = new Handler();
    public final ProgressUpdater progressUpdater;
    public final Runnable rangeUpdaterTask;

    /**
     * Runs every 100 ms on progressHandler. It copies the current position into the labels and
     * seek bar, and pauses playback once the position reaches endMillis.
     */
    public final class ProgressUpdater implements Runnable {
        ProgressUpdater() {
        }

        @Override
        public void run() {
            int currentPosition = CropVideoActivity.this.videoView.getCurrentPosition();
            CropVideoActivity.this.endTimeText.setText(CropVideoActivity.formatTime(CropVideoActivity.this.endMillis));
            CropVideoActivity.this.currentTimeText.setText(CropVideoActivity.formatTime(currentPosition));
            CropVideoActivity.this.audioSeekBar.setProgress(currentPosition);
            // Rescheduled before the end check, so the loop keeps running after a pause at the
            // range end.
            CropVideoActivity.this.progressHandler.postDelayed(this, 100);

            // endMillis is 0 until the player is prepared; without this return, every position
            // would count as past the end.
            if (CropVideoActivity.this.endMillis == 0) {
                return;
            }
            if (CropVideoActivity.this.endMillis == CropVideoActivity.this.videoView.getCurrentPosition() || CropVideoActivity.this.endMillis < CropVideoActivity.this.videoView.getCurrentPosition()) {
                CropVideoActivity.this.videoView.pause();

            }
        }
    }
}
