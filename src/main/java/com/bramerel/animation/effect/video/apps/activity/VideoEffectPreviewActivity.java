/*
 * Runs a preview in which a looping VideoView plays the clip and a Handler-driven
 * PlaybackController draws theme frame images over it. onCreate reads the speed and clip path from
 * MyApplication and loads the first theme folder through loadThemeImages, which fills imagePaths
 * and sets hasCustomImages. Each controller tick calls updatePlayback to load the next image into
 * previewImage, then reposts itself until pause removes it; play and pause also start and pause
 * the clip. Save waits for AdManager's callback before saveVideo builds an ffmpeg command, either
 * overlaying or plainly re-encoding, and hands it to VideoEffectShareCallback. onRestart takes a
 * theme picked in the store once, through MyApplication.isSaving.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ads.AdLoadListener;
import ads.AdManager;
import app.photo.ui.ThemeAdapter;
import ffmpeg.FfmpegRunner;
import storage.FileStorage;

/**
 * Plays the blurred square clip that CropVideoActivity made, with the chosen frame theme's images
 * cycling over it. The speed sets how long each frame image stays: one tick is secondsPerStep *
 * 50 ms. Save lays the frames over the clip with ffmpeg and opens the share screen.
 */
public class VideoEffectPreviewActivity extends Activity implements View.OnClickListener {
    public MyApplication app;
    /**
     * Seconds per step: one tick lasts value * 50 ms, so 2.0 gives 100 ms per frame image and 4.0
     * gives 200 ms.
     */
    public final Float[] speedOptions = {1.0F, 1.5F, 2.0F, 2.5F, 3.0F, 3.5F, 4.0F};
    public final Handler handler = new Handler();
    public LayoutInflater inflater;
    public VideoView videoView;
    public ImageView previewImage;
    public View playPauseView;
    public LinearLayout progressLayout;
    public RecyclerView themeList, durationList;
    public ThemeAdapter themeAdapter;
    public BottomSheetBehavior<View> sheetBehavior;
    public RequestManager requestManager;
    public String videoPath;
    /**
     * Raw list of path strings, read back with toString() in updatePlayback.
     */
    public ArrayList imagePaths;
    /**
     * Index of the next frame image; it is wrapped by modulo before each use, so it may run past
     * the list size between ticks.
     */
    public int imageIndex = 0;
    /**
     * Set to TRUE only by loadThemeImages; it gates both the preview frames and the overlay branch
     * of saveVideo.
     */
    public Boolean hasCustomImages = Boolean.FALSE;
    public float secondsPerStep = 2.0F;
    /**
     * themeName stays "none" until a folder loads; saveVideo reads it only when hasCustomImages is
     * true, so "none" never reaches the command.
     */
    public final SelectedEffect selectedEffect = new SelectedEffect();
    public final PlaybackController playbackController = new PlaybackController();

    /**
     * The frame theme in use: a theme folder path ending in "/", or "none".
     */
    public static final class SelectedEffect {
        public String themeName = "none";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        app = MyApplication.instance;
        setContentView(R.layout.video_effect_preview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inflater = LayoutInflater.from(this);
        requestManager = Glide.with(this);
        // The speed chosen earlier carries over through the application.
        secondsPerStep = app.zoomLevel;
        // The clip CropVideoActivity wrote.
        videoPath = MyApplication.selectedPath;

        videoView = findViewById(R.id.videoView);
        previewImage = findViewById(R.id.previewImageView1);
        playPauseView = findViewById(R.id.ivPlayPause);
        progressLayout = findViewById(R.id.lin_progressview);
        themeList = findViewById(R.id.rvThemes);
        durationList = findViewById(R.id.rvDuration);

        videoView.setVideoPath(videoPath);
        // LoopListener turns on looping once the clip is prepared, so the clip keeps running under
        // the cycling frames.
        videoView.setOnPreparedListener(new LoopListener());

        themeAdapter = new ThemeAdapter(this);
        themeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeList.setAdapter(themeAdapter);
        durationList.setLayoutManager(new LinearLayoutManager(this));
        durationList.setAdapter(new SpeedSelector());

        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        sheetBehavior.addBottomSheetCallback(new VideoEffectSheetCallback(this));
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The adapter marks the first theme folder as chosen, so its frames play from the start.
        if (ThemeAdapter.themeNames.size() > 1) {
            // With one entry or fewer nothing is loaded, hasCustomImages stays false and saving
            // takes the plain re-encode branch.
            loadThemeImages(ThemeAdapter.themeNames.get(1));
        }
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        findViewById(R.id.ibAddDuration).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        // Started last, after the views, adapters and sheet are set up, because play touches
        // playPauseView, videoView and sheetBehavior.
        playbackController.play();
    }

    /**
     * Takes the images of a theme folder (image/d0.png, d1.png ...) as the frames to cycle.
     */
    public final void loadThemeImages(String themeDir) {
        // themeDir must end in "/", since "image" is appended directly: "…/hearts/" gives
        // "…/hearts/image".
        String imageDir = themeDir + "image";
        File[] files = new File(imageDir).listFiles();
        // listFiles returns null when the folder is missing or not a directory; in that case, or
        // when it is empty, the previous frames, index and theme stay as they were.
        if (files == null || files.length == 0) {
            return;
        }
        imagePaths = new ArrayList();
        // Only the file count is used: three files give d0.png, d1.png and d2.png whatever their
        // real names are, matching the d%d.png pattern that saveVideo passes to ffmpeg.
        for (int i = 0; i < files.length; i++) {
            imagePaths.add(imageDir + "/d" + i + ".png");
        }
        // Restarting at 0 makes a new theme begin with d0.png.
        imageIndex = 0;
        hasCustomImages = Boolean.TRUE;
        selectedEffect.themeName = themeDir;
    }

    /**
     * Shows the next frame image over the clip.
     */
    public final void updatePlayback() {
        if (hasCustomImages && imagePaths != null && !imagePaths.isEmpty()) {
            // Wraps the index, e.g. with 4 images an index of 4 becomes 0, then 1 after the
            // increment below.
            imageIndex = imageIndex % imagePaths.size();
            // The time-based signature gives every load a new cache key, so each tick decodes
            // afresh, while DATA disk caching keeps the source file's bytes.
            requestManager.asBitmap()
                    .load(Uri.fromFile(new File(imagePaths.get(imageIndex).toString())))
                    .signature(new ObjectKey(System.currentTimeMillis()))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(new ThemeImageListener());
            imageIndex++;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                return;
            case R.id.ibAddDuration:
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                return;
            case R.id.video_clicker:
                if (playbackController.paused) {
                    playbackController.play();
                } else {
                    playbackController.pause();
                }
                return;
            case R.id.btn_save:
                // The export runs once the ad step is over.
                AdManager.callback = new AdLoadListener() {
                    @Override
                    public void onComplete() {
                        saveVideo();
                    }
                };
                AdManager.show(this);
                return;
            default:
        }
    }

    /**
     * Lays the frame images over the clip, keeps the clip's sound, and writes the result to the
     * made-videos folder; VideoEffectShareCallback opens the share screen.
     */
    public final void saveVideo() {
        // Stops the ticks and the clip so no frame loads run while ffmpeg encodes.
        playbackController.pause();
        // Hiding save prevents a second export; the visible progress layout also makes
        // onBackPressed ignore back presses until the export is done.
        findViewById(R.id.btn_save).setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        requestManager.asGif().load(R.drawable.loding_progress).into((ImageView) findViewById(R.id.img_progress));
        // mkdirs creates the made-videos folder if it does not exist yet and does nothing if it
        // does.
        File outputDir = FileStorage.videoOutputDir;
        outputDir.mkdirs();
        String outputPath = new File(outputDir, MultiPhotoPreviewActivity.buildVideoName()).getAbsolutePath();
        String command;
        if (hasCustomImages) {
            // The frames change at the preview's pace: one image per tick of secondsPerStep * 50 ms.
            String frameRate = String.format(Locale.ENGLISH, "%.3f", 20.0f / secondsPerStep);
            // -loop 1 repeats the image sequence, scale fits each image to 480x480 placed at 0:0,
            // shortest=1 ends the output with the clip, "0:a?" maps audio only if the clip has
            // any, and audio is copied without re-encoding.
            command = "-i " + videoPath + " -loop 1 -framerate " + frameRate + " -i " + selectedEffect.themeName + "image/d%d.png"
                    + " -filter_complex [1:v]scale=480:480[frame];[0:v][frame]overlay=0:0:shortest=1[outv]"
                    + " -map [outv] -map 0:a? -c:v libx264 -preset ultrafast -pix_fmt yuv420p -c:a copy " + outputPath;
        } else {
            // No theme: the clip's video is re-encoded with the same settings and its audio, if
            // any, is copied.
            command = "-i " + videoPath + " -map 0:v -map 0:a? -c:v libx264 -preset ultrafast -pix_fmt yuv420p -c:a copy " + outputPath;
        }
        // The callback receives outputPath so the share screen can open the written file.
        FfmpegRunner.execute(command, new VideoEffectShareCallback(this, outputPath));
    }

    @Override
    public void onBackPressed() {
        // An expanded sheet is closed first; while the progress layout shows, back does nothing.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (progressLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    /**
     * A theme chosen in the store comes back through the saving flag; it is taken once.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // A fresh adapter reads the theme list again, so themes added in the store appear.
        themeAdapter = new ThemeAdapter(this);
        themeList.setAdapter(themeAdapter);
        // The flag is cleared so the theme is applied only once; playback resumes only in this
        // branch, otherwise it stays paused from onPause until tapped.
        if (MyApplication.isSaving && MyApplication.currentTheme != null) {
            MyApplication.isSaving = false;
            loadThemeImages(MyApplication.currentTheme);
            playbackController.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the tick chain and the clip when the screen leaves the foreground.
        playbackController.pause();
    }

    public final class ThemeImageListener extends CustomTarget<Bitmap> {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // Each tick's bitmap replaces the previous one; onLoadCleared does nothing, so the
            // last frame stays shown when loads stop.
            previewImage.setImageBitmap(resource);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    }

    public final class LoopListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setLooping(true);
        }
    }

    /**
     * Drives the frame images by posting itself once per tick while not paused; the clip plays
     * and pauses with it.
     */
    public final class PlaybackController implements Runnable {
        public boolean paused = false;

        public final void play() {
            paused = false;
            // Removing first keeps repeated play calls from queuing two runnables, which would
            // double the frame pace.
            handler.removeCallbacks(this);
            videoView.start();
            playPauseView.setVisibility(View.INVISIBLE);
            handler.postDelayed(this, (long) Math.round(secondsPerStep * 50.0f));
            // Starting playback closes an open speed sheet.
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }

        public final void pause() {
            paused = true;
            handler.removeCallbacks(this);
            videoView.pause();
            playPauseView.setVisibility(View.VISIBLE);
        }

        @Override
        public final void run() {
            // Draws first, then reposts only while not paused; pause also removes any pending
            // post, so the chain stops.
            updatePlayback();
            if (!paused) {
                handler.postDelayed(this, (long) Math.round(secondsPerStep * 50.0f));
            }
        }
    }

    public final class SpeedHolder extends RecyclerView.ViewHolder {
        public final CheckedTextView label;

        public SpeedHolder(View view) {
            super(view);
            label = view.findViewById(android.R.id.text1);
        }
    }

    /**
     * Lists the speed options, with the current one checked.
     */
    public final class SpeedSelector extends RecyclerView.Adapter<SpeedHolder> {
        public final VideoEffectPreviewActivity activity = VideoEffectPreviewActivity.this;

        @Override
        public int getItemCount() {
            return speedOptions.length;
        }

        @Override
        public void onBindViewHolder(SpeedHolder holder, int i) {
            float value = speedOptions[i];
            holder.label.setText(String.format("%.1f Second", value));
            // Exact float equality works because secondsPerStep is expected to hold one of these
            // same option values; a value outside the list checks no row.
            holder.label.setChecked(value == secondsPerStep);
            holder.label.setOnClickListener(new VideoEffectSpeedClickListener(this, value));
        }

        @Override
        public SpeedHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new SpeedHolder(inflater.inflate(R.layout.video_duration_list_item, parent, false));
        }
    }
}
