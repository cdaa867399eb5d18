/*
 * Shows the cropped photo under a frame theme, builds the audio for saving, and hands the result
 * to VideoCreator. PreviewController reposts itself on the shared handler and loads framePaths one
 * by one into frameImage through a new FrameTarget each tick. Nothing appears until framePaths
 * holds paths and frameReady is TRUE. AudioExtractThread runs alongside and stores the bundled
 * track in app.videoCallback, and save reads whatever that field holds when tapped. Pausing goes
 * through the controller, both from the video clicker and from onPause and save, so the handler
 * stops posting.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.service.MultiPhotoSaveService;

import app.photo.ui.EkloThemeAdapter;
import app.photo.ui.EkloThemeClickListener;
import ffmpeg.FfmpegRunner;
import model.AudioMetadata;
import storage.FileStorage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Previews the cropped photo (extra strIMagePath) with the chosen frame theme playing over it,
 * one frame per tick of speed * 50 ms. Save makes the audio track and hands over to VideoCreator.
 */
public class EkloPhotoPreviewActivity extends Activity implements View.OnClickListener {
    public MyApplication app;
    /**
     * SpeedAdapter lists these, and onBindViewHolder compares them with speed using == to place
     * the check mark.
     */
    public final Float[] speedOptions = {1.0F, 1.5F, 2.0F, 2.5F, 3.0F};
    public final Handler handler = new Handler();
    /**
     * The 2.0 default is replaced in onCreate by app.zoomLevel, and it sets both the tick delay
     * and the saved length.
     */
    public float speed = 2.0F;
    public String imagePath;
    public LayoutInflater inflater;
    public RequestManager requestManager;
    public ImageView photoImage, frameImage;
    public View playPauseView;
    public RecyclerView themeList, speedList;
    public EkloThemeAdapter themeAdapter;
    public BottomSheetBehavior<View> sheetBehavior;
    public ArrayList<String> framePaths = new ArrayList<>();
    /**
     * Wrapped modulo framePaths.size() before each read, so it can outgrow the list without going
     * out of range.
     */
    public int frameIndex = 0;
    public Boolean frameReady = Boolean.FALSE;
    public File audioListFile, audioMp3File;
    public float totalDuration;
    /**
     * Only one controller exists, so removeCallbacks(controller) in play and pause reaches every
     * earlier post of it.
     */
    public final PreviewController controller = new PreviewController();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.eklo_photo_preview);
        // Keeps the screen awake while the preview animates.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = MyApplication.instance;
        imagePath = getIntent().getStringExtra("strIMagePath");
        // VideoCreator reads the photo from selectedEffect.
        app.selectedEffect = imagePath;
        // The speed chosen earlier carries over, as in the other previews.
        speed = app.zoomLevel;
        inflater = LayoutInflater.from(this);
        requestManager = Glide.with(this);

        photoImage = findViewById(R.id.ivPhoto);
        frameImage = findViewById(R.id.ivFrame);
        playPauseView = findViewById(R.id.ivPlayPause);
        themeList = findViewById(R.id.rvThemes);
        speedList = findViewById(R.id.rvSpeed);

        // The crop always writes the same file name, so the signature makes each crop load anew.
        requestManager.load(imagePath).signature(new ObjectKey(new File(imagePath).lastModified())).into(photoImage);

        themeAdapter = new EkloThemeAdapter(this);
        themeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        themeList.setAdapter(themeAdapter);
        speedList.setLayoutManager(new LinearLayoutManager(this));
        speedList.setAdapter(new SpeedAdapter());

        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        sheetBehavior.addBottomSheetCallback(new BottomSheetStateListener(this));
        // The speed sheet starts hidden, and only ibSpeed expands it.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The first theme after the store entry plays from the start (the adapter's selectedPosition).
        if (EkloThemeAdapter.themePaths.size() > 1) {
            // frameImage is only the view argument of the listener's onClick here; no click took
            // place.
            new EkloThemeClickListener(themeAdapter, EkloThemeAdapter.themePaths.get(1), 1).onClick(frameImage);
        }
        // The copy runs while the preview plays, so a fast Save may find no track prepared yet.
        new AudioExtractThread().start();
        // The first frame shows one tick after start, e.g. after 100 ms at speed 2.0.
        controller.play();

        findViewById(R.id.video_clicker).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ibSpeed).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBack) {
            onBackPressed();
        } else if (id == R.id.ibSpeed) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else if (id == R.id.video_clicker) {
            if (controller.paused) {
                controller.play();
            } else {
                controller.pause();
            }
        } else if (id == R.id.btn_save) {
            save();
        }
    }

    /**
     * Sets what VideoCreator reads (the concat list of the photo, one line per output frame), then
     * repeats the track in a concat list until it covers the video and joins it into audio.mp3.
     */
    public final void save() {
        controller.pause();
        // Five steps of speed seconds, e.g. 2.0 gives a 10 s video.
        totalDuration = speed * 5.0f;
        app.recentPaths.clear();
        // One list entry per output frame, e.g. speed = zoomLevel = 2.0 gives totalDuration 10 and
        // round(10 * 30 / 2) = 150 copies of imagePath.
        int count = Math.round(totalDuration * 30.0f / app.zoomLevel);
        for (int i = 0; i < count; i++) {
            app.recentPaths.add(imagePath);
        }
        audioListFile = new File(FileStorage.getTempDir(this), "audio.txt");
        audioMp3File = new File(FileStorage.mp3Dir(this), "audio.mp3");
        // Both outputs are removed first so no file from an earlier save is left at these paths.
        audioMp3File.delete();
        audioListFile.delete();
        // The save service renders nothing for one photo (the photo itself is the concat list), so
        // VideoCreator has no render to wait for.
        MultiPhotoSaveService.saveCompleted = true;
        VideoCreator videoCreator = new VideoCreator(this);
        if (app.videoCallback == null) {
            // No track could be prepared: VideoCreator makes the video without sound.
            videoCreator.onVideoReady();
            return;
        }
        long duration = app.videoCallback.duration;
        // Enough whole copies of the track to cover the video, e.g. a 4000 ms track for 10 s gives
        // ceil(10000 / 4000) = 3. A duration of 0 or less falls back to one copy.
        int repeats = duration > 0 ? (int) Math.ceil(totalDuration * 1000.0f / duration) : 1;
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(audioListFile));
            for (int i = 0; i < repeats; i++) {
                // Each line is a concat-demuxer entry with the path in single quotes.
                writer.append(String.format("file '%s'", app.videoCallback.path));
                writer.newLine();
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -safe 0 lets the list hold absolute paths, and -c copy joins the copies without
        // re-encoding. VideoCreator gets the outcome as the callback.
        FfmpegRunner.execute("-f concat -safe 0 -i " + audioListFile.getAbsolutePath() + " -c copy " + audioMp3File.getAbsolutePath(), videoCreator);
    }

    /** The name VideoCreator saves under, made as the many-photos preview makes it. */
    public static String generateVideoName() {
        return MultiPhotoPreviewActivity.buildVideoName();
    }

    @Override
    public void onBackPressed() {
        // A Back press while the speed sheet is open only hides the sheet, without leaving the
        // screen.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticks so no bitmaps load while the screen is not in front.
        controller.pause();
    }

    /**
     * Back from the theme store: the list is read again, and a theme chosen there becomes the frame.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // A fresh adapter reads the theme list again, which may have grown while the store was
        // open.
        themeAdapter = new EkloThemeAdapter(this);
        themeList.setAdapter(themeAdapter);
        // isSaving is cleared here, so a theme from the store is applied just once.
        if (MyApplication.isSaving && MyApplication.currentTheme != null) {
            MyApplication.isSaving = false;
            int position = EkloThemeAdapter.themePaths.indexOf(MyApplication.currentTheme);
            // Index 0 is the store entry, and -1 means the theme is not in the list; both are
            // skipped.
            if (position > 0) {
                new EkloThemeClickListener(themeAdapter, EkloThemeAdapter.themePaths.get(position), position).onClick(frameImage);
            }
        }
        // onPause paused the controller, so playing resumes on return.
        controller.play();
    }

    /**
     * Glide delivers the bitmap to this target, and it just replaces frameImage's picture; a new
     * target is made each tick.
     */
    public final class FrameTarget extends CustomTarget<Bitmap> {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            frameImage.setImageBitmap(resource);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    }

    /**
     * Shows the next frame of the theme once per tick, and posts itself again while not paused.
     */
    public final class PreviewController implements Runnable {
        public boolean paused = false;

        @Override
        public void run() {
            if (frameReady && !framePaths.isEmpty()) {
                // E.g. with 30 frames, index 30 becomes 0, so the theme loops.
                frameIndex = frameIndex % framePaths.size();
                requestManager.asBitmap().load(Uri.fromFile(new File(framePaths.get(frameIndex)))).into(new FrameTarget());
                // The index advances even before the load finishes, so a slow load never holds
                // back the next tick.
                frameIndex++;
            }
            if (!paused) {
                // The next tick comes after round(speed * 50) ms, e.g. 1.5 gives 75 ms, and a
                // paused controller stops reposting.
                handler.postDelayed(this, Math.round(speed * 50.0f));
            }
        }

        public void play() {
            paused = false;
            // Without this, a second play would start a second chain and double the frame rate.
            handler.removeCallbacks(this);
            handler.postDelayed(this, Math.round(speed * 50.0f));
            playPauseView.setVisibility(View.INVISIBLE);
            // Choosing to play also closes the speed sheet if it is open.
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }

        public void pause() {
            paused = true;
            handler.removeCallbacks(this);
            playPauseView.setVisibility(View.VISIBLE);
        }
    }

    public final class SpeedHolder extends RecyclerView.ViewHolder {
        public final CheckedTextView label;

        public SpeedHolder(View view) {
            super(view);
            label = view.findViewById(android.R.id.text1);
        }
    }

    public final class SpeedAdapter extends RecyclerView.Adapter<SpeedHolder> {
        public final EkloPhotoPreviewActivity activity = EkloPhotoPreviewActivity.this;

        @Override
        public int getItemCount() {
            return speedOptions.length;
        }

        @Override
        public void onBindViewHolder(SpeedHolder holder, int i) {
            float value = speedOptions[i];
            holder.label.setText(String.format(Locale.ENGLISH, "%.1fx", value));
            // The exact float comparison holds because speed is set from these same array values.
            holder.label.setChecked(value == speed);
            holder.label.setOnClickListener(new SpeedClickListener(this, value));
        }

        @Override
        public SpeedHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new SpeedHolder(inflater.inflate(R.layout.video_duration_list_item, parent, false));
        }
    }

    /**
     * Copies the bundled track to temp.mp3 and records it, with its length, as the current audio.
     */
    public final class AudioExtractThread extends Thread {
        @Override
        public void run() {
            try {
                File track = new File(FileStorage.getTempDir(EkloPhotoPreviewActivity.this), "temp.mp3");
                InputStream in = getResources().openRawResource(R.raw.music);
                FileOutputStream out = new FileOutputStream(track);
                byte[] buff = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                out.close();
                in.close();
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(track.getAbsolutePath());
                // prepare blocks, which is acceptable only because this runs off the main thread.
                mediaPlayer.prepare();
                AudioMetadata audio = new AudioMetadata();
                audio.path = track.getAbsolutePath();
                // getDuration gives milliseconds, the unit save divides by.
                audio.duration = mediaPlayer.getDuration();
                mediaPlayer.release();
                // Any exception skips this, so app.videoCallback keeps its former value, and if
                // that is null save makes the video without sound.
                app.setVideoCallback(audio);
            } catch (Exception unused) {
            }
        }
    }
}
