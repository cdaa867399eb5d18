/*
 * Plays a preview of a slideshow built from the image paths in app.recentPaths, with looping
 * background audio, and lets the user change music, images, order, seconds per step and frame
 * theme before saving. A Handler-driven PlaybackController calls updatePlayback on each tick; that
 * method advances playPosition, shows the matching image and optional theme frame, and moves the
 * seek bar, whose secondary progress marks how many paths are available. Returning from the music,
 * image-selection and rearrange screens (request codes 101, 102, 103) resets playback and, when
 * needed, restarts MultiPhotoSaveService with the selected theme. Saving needs the service to
 * report completion, shows an ad, then writes an FFmpeg concat list that repeats the track and
 * hands the result to MultiPhotoVideoCallback.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.service.MultiPhotoSaveService;

import app.photo.ui.DataChangeListener;
import app.photo.ui.MultiPhotoThemeAdapter;
import app.photo.ui.SelectedPhotoAdapter;
import app.photo.ui.VideoThemeAdapter;
import ads.AdLoadListener;
import ads.AdManager;
import ads.NativeAdHelper;
import theme.AssetPreparer;
import storage.FileStorage;
import model.AudioMetadata;
import model.ImageItem;
import ffmpeg.FfmpegRunner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnClickListener for the toolbar buttons and OnSeekBarChangeListener for dragging the
 * play-time bar.
 */
public class MultiPhotoPreviewActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public MyApplication app;
    /**
     * Points at app.selectedImages after onCreate and is re-pointed after each return from the
     * selection or rearrange screens; its size sets the seek range.
     */
    public ArrayList<ImageItem> photos;
    public SelectedPhotoAdapter selectedAdapter;
    /**
     * Seconds-per-step choices shown in the duration list; each value is exactly representable as
     * a float, so the == check against secondsPerStep when binding rows matches as expected.
     */
    public final Float[] speedOptions = {1.0F, 1.5F, 2.0F, 2.5F, 3.0F, 3.5F, 4.0F};
    /**
     * Created while the activity is constructed on the main thread, so ticks posted to it run on
     * the UI thread and may touch views.
     */
    public final Handler handler = new Handler();

    public LayoutInflater inflater;
    public Button saveButton;
    public RecyclerView themeList, selectedList, frameList, durationList;
    public VideoThemeAdapter themeAdapter;
    public MultiPhotoThemeAdapter frameAdapter;
    public BottomSheetBehavior<View> sheetBehavior;
    /**
     * Tick counter of the preview: 30 ticks per image step, running from 0 up to the seek max of
     * (photos.size() - 1) * 30; it also indexes app.recentPaths, modulo its size.
     */
    public int playPosition = 0;
    /**
     * Next index into imagePaths for the theme frame overlay, advanced once per tick and wrapped
     * back to 0.
     */
    public int imageIndex = 0;
    public SeekBar seekBar;
    /**
     * Seconds one image step lasts; replaced by app.zoomLevel in onCreate and used both for the
     * time labels and for the tick interval of round(secondsPerStep * 50) ms.
     */
    public float secondsPerStep = 2.0F;
    public TextView endTimeView;
    public TextView currentTimeView;

    public com.bumptech.glide.RequestManager glide;
    public ImageView downloadLoader;
    public com.bumptech.glide.RequestManager frameGlide;
    public ImageView previewImage, frameImage;
    public View playPauseView;
    public static final int NO_INDEX = 0;

    public MediaPlayer mediaPlayer;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; it stops updatePlayback from
     * overwriting the dragged position and enables preview and audio seeking in onProgressChanged.
     */
    public boolean isSeeking = false;
    public View loaderView;
    /**
     * Becomes TRUE in onRestart once a theme's frame images are listed into imagePaths; while
     * FALSE, imagePaths is not read and no frame overlay is drawn.
     */
    public Boolean hasImageSlides = Boolean.FALSE;
    public ArrayList imagePaths;
    public final ReorderCallback selectionListener = new ReorderCallback();
    public LinearLayout editPanel;
    /**
     * Snapshot of photos taken before opening the selection screen, compared with
     * app.selectedImages on request 102 to decide whether rendering must start over.
     */
    public final ArrayList<ImageItem> savedPhotos = new ArrayList<>();

    /**
     * Clears the collected frame paths and starts MultiPhotoSaveService before the layout exists,
     * then wires views, lists and listeners. The seek range and end label come from the photo
     * count: 5 photos at 2.0 s per step give a max of 4 * 30 = 120 ticks and an end time of 8 s,
     * shown as 00:08. Audio is extracted on a worker thread, which calls prepareAudio and play on
     * the UI thread when it is done.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public final void onCreate(Bundle bundle) {

        app = MyApplication.instance;
        app.recentPaths.clear();

        MyApplication.ready = false;
        Intent intent = new Intent(getApplicationContext(), MultiPhotoSaveService.class);
        intent.putExtra("selected_theme", app.loadTheme());
        startService(intent);
        super.onCreate(bundle);
        setContentView(R.layout.multiphoto_preview);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LinearLayout lin_progressview = findViewById(R.id.lin_progressview);
        lin_progressview.setVisibility(View.GONE);
        downloadLoader = findViewById(R.id.download_loader);
        app.busy = false;
        loaderView = findViewById(R.id.flLoader);
        previewImage = findViewById(R.id.previewImageView1);
        seekBar = findViewById(R.id.sbPlayTime);
        endTimeView = findViewById(R.id.tvEndTime);
        currentTimeView = findViewById(R.id.tvTime);
        editPanel = findViewById(R.id.llEdit);
        playPauseView = findViewById(R.id.ivPlayPause);

        frameImage = findViewById(R.id.ivFrame);

        selectedList = findViewById(R.id.rvSelectedImages);
        themeList = findViewById(R.id.rvThemes);
        frameList = findViewById(R.id.rvFrame);
        durationList = findViewById(R.id.rvDuration);

        secondsPerStep = app.zoomLevel;
        inflater = LayoutInflater.from(this);
        glide = com.bumptech.glide.Glide.with(this);
        frameGlide = com.bumptech.glide.Glide.with(this);

        photos = app.selectedImages;
        seekBar.setMax((photos.size() - 1) * 30);
        int endSeconds = (int) ((photos.size() - 1) * secondsPerStep);
        int endMinutes = endSeconds / 60;
        endSeconds = endSeconds % 60;
        endTimeView.setText(String.format("%02d:%02d", endMinutes, endSeconds));

        themeAdapter = new VideoThemeAdapter(this);
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

        themeList.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        themeList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        themeList.setAdapter(themeAdapter);

        selectedAdapter = new SelectedPhotoAdapter(this);
        selectedList.setLayoutManager(selectedLayoutManager);
        selectedList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        selectedList.setAdapter(selectedAdapter);
        // Drag-and-drop reordering of the selected strip goes through ReorderCallback, which swaps
        // entries in the selection list.
        new ItemTouchHelper(selectionListener).attachToRecyclerView(selectedList);
        durationList.setHasFixedSize(true);
        durationList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        durationList.setAdapter(new DurationAdapter());
        frameAdapter = new MultiPhotoThemeAdapter(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);

        frameList.setLayoutManager(gridLayoutManager);
        frameList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        frameList.setAdapter(frameAdapter);
        frameAdapter.loadThemes();


        glide.load(app.selectedImages.get(0).path).into(previewImage);
        // A frame overlay is drawn only if a theme was already applied; imagePaths is filled
        // together with hasImageSlides in onRestart.
        if (hasImageSlides) {
            frameGlide.asDrawable().load(Uri.fromFile(new File(imagePaths.get(0).toString()))).into(frameImage);
        }
        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        sheetBehavior.addBottomSheetCallback(new MultiPhotoSheetCallback(this));
        if (app.busy) {
            playbackController.play();
        } else {
            new AudioExtractThread().start();
        }
        // play() removes any pending tick before posting, so calling it here and again from
        // AudioReadyTask keeps a single tick chain; audio joins later, once prepareAudio has a
        // player.
        playbackController.play();
        findViewById(R.id.ibAddImages).setOnClickListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.ibAddMusic).setOnClickListener(this);
        findViewById(R.id.ibAddDuration).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ibEditMode).setOnClickListener(this);
        // Keeps the seek range in step with the selection whenever the adapter reports a change.
        selectedAdapter.changeListener = new SelectionUpdateListener();
        try {
            if (sheetBehavior != null) {
                // The bottom sheet starts hidden; it is expanded from the music and duration
                // buttons, and any exception from the behavior is ignored.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } catch (Exception unused) {
        }


        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Saving only proceeds after MultiPhotoSaveService reports completion; otherwise
                // the loading message is shown as a toast.
                if (MultiPhotoSaveService.isCompleted) {
                    // The export steps run only when AdManager invokes this callback's onComplete.
                    AdManager.callback = new AdLoadListener() {
                        @Override
                        public final void onComplete() {
                            saveButton.setVisibility(View.GONE);
                            LinearLayout lin_progressview = findViewById(R.id.lin_progressview);
                            lin_progressview.setVisibility(View.VISIBLE);

                            try {
                                NativeAdHelper.load(MultiPhotoPreviewActivity.this,
                                        findViewById(R.id.NativeAdsLarge),
                                        findViewById(R.id.nativeAds),
                                        (NativeAdView) getLayoutInflater().inflate(R.layout.nativeads_template_view, null)
                                );

                            } catch (Exception unused) {

                            }
                            com.bumptech.glide.Glide.with(MultiPhotoPreviewActivity.this)
                                    .asGif()
                                    .load(R.drawable.loding_progress).into(downloadLoader);

                            // Preview ticks and audio are paused before the export begins.
                            playbackController.pause();
                            FileStorage.setRootDir(FileStorage.rootDir.getAbsolutePath());
                            // Evaluates as (zoomLevel * count) - 1.0: at 2.0 s per step with 5
                            // photos, totalSeconds is 9.0.
                            totalSeconds = app.zoomLevel * app.selectedImages.size() - 1.0f;
                            audioListFile = new File(FileStorage.getTempDir(MultiPhotoPreviewActivity.this), "audio.txt");
                            audioOutputFile = new File(FileStorage.mp3Dir(MultiPhotoPreviewActivity.this), "audio.mp3");
                            // Both files are deleted first because the list is written in append
                            // mode; a leftover list would carry old entries into the new one.
                            audioOutputFile.delete();
                            audioListFile.delete();
                            // Repeat the track in the concat list until it covers the whole video
                            for (int i = 0; ; i++) {
                                // Each line names the same track in the concat demuxer's file
                                // '...' syntax.
                                String a = String.format("file '%s'", app.videoCallback.path);
                                if (!FileStorage.getTempDir(MultiPhotoPreviewActivity.this).exists()) {
                                    FileStorage.getTempDir(MultiPhotoPreviewActivity.this).mkdirs();
                                }
                                File file = new File(FileStorage.getTempDir(MultiPhotoPreviewActivity.this), "audio.txt");
                                if (!file.exists()) {
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    // Opened in append mode and closed after each line, so each
                                    // pass adds one entry after those written before.
                                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
                                    bufferedWriter.append(a);
                                    bufferedWriter.newLine();
                                    bufferedWriter.close();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                                Log.e("audio", i + " is D  " + (totalSeconds * 1000.0f) + "___" + (app.videoCallback.duration * (long) i));
                                // Stops once duration * i reaches the video length; at that check
                                // i + 1 lines exist. With 9 s of video and a 4000 ms track, i = 0,
                                // 1, 2 give 0, 4000 and 8000 ms, all short of 9000, and i = 3
                                // gives 12000, so four lines (16 s of audio) are joined.
                                if ((totalSeconds * 1000.0f) <= ((float) (app.videoCallback.duration * (long) i))) {
                                    // Stream copy joins the repeated track without re-encoding;
                                    // the completion handler receives this activity.
                                    FfmpegRunner.execute("-f concat -safe 0 -i " + audioListFile.getAbsolutePath() + " -c copy -preset ultrafast -ac 2 " + audioOutputFile.getAbsolutePath(), new MultiPhotoVideoCallback(MultiPhotoPreviewActivity.this));
                                    // Returning is the only exit from the loop, right after the
                                    // single FFmpeg call.
                                    return;
                                }
                            }
                        }
                    };
                    AdManager.show(MultiPhotoPreviewActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading_msg_screen), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Set inside the save callback just before the concat list is written and the FFmpeg command
     * is built.
     */
    public float totalSeconds;
    public File audioListFile, audioOutputFile;

    /**
     * Locale.ENGLISH keeps the month abbreviation in English whatever the device locale; names
     * take the form video_ then year, month, day, hour, minute and second joined by underscores,
     * plus .mp4, so they are unique to the second.
     */
    public static String buildVideoName() {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
        return "video_" + mDateFormat.format(new Date()) + ".mp4";
    }

    /**
     * Advances the preview by one tick. It moves forward only while the seek bar's progress is
     * below its secondary progress, the number of paths in app.recentPaths, so the preview never
     * runs past the frames available; otherwise the tick changes nothing. Reaching the seek max
     * rewinds through reset, which pauses and so ends the tick chain.
     */
    public final synchronized void updatePlayback() {
        try {
            if (playPosition >= seekBar.getMax()) {
                playPosition = 0;
                imageIndex = 0;
                playbackController.reset();
                return;
            }
            // The loader is dropped and audio started on the first tick past position 0, so audio
            // waits until images are showing.
            if (playPosition > 0 && loaderView.getVisibility() == View.VISIBLE) {
                loaderView.setVisibility(View.GONE);
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            seekBar.setSecondaryProgress(app.recentPaths.size());
            if (seekBar.getProgress() < seekBar.getSecondaryProgress()) {
                // Wraps the index into app.recentPaths; with 40 paths, position 45 shows path 5.
                playPosition = playPosition % app.recentPaths.size();
                // A new time-based signature on every request makes Glide treat each load as new,
                // so a file rewritten under the same path is not served from an older cached copy.
                com.bumptech.glide.RequestBuilder<Bitmap> previewRequest = glide.asBitmap().load(app.recentPaths.get(playPosition))
                        .signature(new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis()))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
                previewRequest.into(new PreviewBitmapTarget());
                playPosition++;
                if (hasImageSlides) {
                    // Wraps the frame index in case imagePaths has fewer entries than the index
                    // reached.
                    imageIndex = imageIndex % imagePaths.size();
                    com.bumptech.glide.RequestBuilder<Bitmap> frameRequest = frameGlide.asBitmap().load(Uri.fromFile(new File(imagePaths.get(imageIndex).toString())))
                            .signature(new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis()))
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
                    frameRequest.into(new FrameBitmapTarget());
                    imageIndex++;

                    if (imageIndex == imagePaths.size()) {
                        imageIndex = 0;
                    }
                }
                if (!isSeeking) {
                    // During a drag the user's position wins; the bar is only moved by ticks when
                    // not seeking.
                    seekBar.setProgress(playPosition);
                }
                // Elapsed time is 30 ticks per step: position 45 at 2.0 s per step is 3 s, shown
                // as 00:03.
                int currentSeconds = (int) ((playPosition / 30.0f) * secondsPerStep);
                int currentMinutes = currentSeconds / 60;
                currentSeconds = currentSeconds % 60;

                currentTimeView.setText(String.format("%02d:%02d", currentMinutes, currentSeconds));
                currentSeconds = (int) ((photos.size() - 1) * secondsPerStep);
                int totalMinutes = currentSeconds / 60;
                currentSeconds = currentSeconds % 60;

                endTimeView.setText(String.format("%02d:%02d", totalMinutes, currentSeconds));

            }
        } catch (Exception unused) {
            // Any failure in a tick is swallowed and both Glide request managers are recreated for
            // the next tick.
            glide = com.bumptech.glide.Glide.with(this);
            frameGlide = com.bumptech.glide.Glide.with(this);
        }
    }

    /**
     * Created at construction, before onCreate; its methods use views found in onCreate, so they
     * need setContentView to have run.
     */
    public final PlaybackController playbackController = new PlaybackController();

    /**
     * Replaces the preview player with a looping one for app.videoCallback.path and does nothing
     * while no track is set. The old player is released first; any exception from the later
     * prepare call is printed and the new player kept.
     */
    public final void prepareAudio() {
        if (app.videoCallback != null) {
            // The old track must not keep playing beside the new one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, Uri.parse(app.videoCallback.path));
            mediaPlayer.setLooping(true);
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * -1 is Activity.RESULT_OK. Any other result only hides the sheet; on OK the selection strip
     * is refreshed and the request code picks the follow-up: 101 new music, 102 image selection,
     * 103 rearranging.
     */
    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);

        app.cancelled = false;

        if (i2 != -1) {
            try {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } catch (Exception unused) {
            }
        }

        if (i2 == -1) {
            selectedAdapter.notifyDataSetChanged();
            switch (i) {
                case 101:
                    // Marks new audio; playback restarts from the first tick with the newly
                    // selected track.
                    app.busy = true;
                    playPosition = 0;
                    imageIndex = 0;
                    prepareAudio();
                    try {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        playbackController.play();
                        return;
                    } catch (Exception unused2) {
                        return;
                    }
                case 102:
                    ArrayList<ImageItem> previousSelected = savedPhotos;
                    boolean listChanged = false;
                    // The selection counts as changed if it shrank or if any earlier index now
                    // holds a different path; images only appended at the end leave listChanged
                    // false. Example: [a, b, c] to [a, c, d] differs at index 1.
                    if (previousSelected.size() > app.selectedImages.size()) {
                        MyApplication.ready = true;
                        listChanged = true;
                    } else {
                        for (int i3 = 0; i3 < previousSelected.size(); i3++) {
                            if (!previousSelected.get(i3).path.equals(app.selectedImages.get(i3).path)) {
                                MyApplication.ready = true;
                                listChanged = true;
                                break;
                            }
                        }
                    }
                    if (listChanged) {
                        // The running render is stopped, playback reset, and rendering started
                        // again one second later by DelayedRestartTask.
                        stopService(new Intent(getApplicationContext(), MultiPhotoSaveService.class));
                        playbackController.reset();
                        seekBar.postDelayed(new DelayedRestartTask(), 1000);
                        int currentSeconds = (int) ((photos.size() - 1) * secondsPerStep);
                        photos = app.selectedImages;
                        seekBar.setMax((photos.size() - 1) * 30);
                        endTimeView.setText(String.format("%02d:%02d", currentSeconds / 60, currentSeconds % 60));
                        return;
                    }
                    // With an unchanged prefix, a finished render is started again from scratch
                    // with cleared paths, and maxImages is reset to Integer.MAX_VALUE, undoing any
                    // lowering by ReorderCallback.
                    if (MultiPhotoSaveService.isCompleted) {
                        MyApplication.ready = false;
                        app.recentPaths.clear();
                        app.maxImages = Integer.MAX_VALUE;
                        Intent serviceIntent = new Intent(getApplicationContext(), MultiPhotoSaveService.class);
                        serviceIntent.putExtra("selected_theme", app.loadTheme());
                        startService(serviceIntent);
                        imageIndex = 0;
                        seekBar.setProgress(0);
                    }

                    int currentSeconds = (int) ((photos.size() - 1) * secondsPerStep);
                    photos = app.selectedImages;
                    seekBar.setMax((photos.size() - 1) * 30);
                    endTimeView.setText(String.format("%02d:%02d", currentSeconds / 60, currentSeconds % 60));
                    return;
                case 103:
                    // Playback is reset, and a fresh render is started when the last one finished
                    // or the service is not running.
                    playbackController.reset();
                    if (MultiPhotoSaveService.isCompleted || !MyApplication.isServiceRunning(app, MultiPhotoSaveService.class)) {
                        MyApplication.ready = false;
                        app.recentPaths.clear();
                        app.maxImages = Integer.MAX_VALUE;
                        Intent serviceIntent2 = new Intent(getApplicationContext(), MultiPhotoSaveService.class);
                        serviceIntent2.putExtra("selected_theme", app.loadTheme());
                        startService(serviceIntent2);
                    }
                    this.playPosition = 0;
                    this.imageIndex = 0;
                    seekBar.setProgress(0);
                    int totalSeconds2 = (int) ((app.selectedImages.size() - 1) * secondsPerStep);
                    photos = app.selectedImages;
                    seekBar.setMax((photos.size() - 1) * 30);
                    endTimeView.setText(String.format("%02d:%02d", totalSeconds2 / 60, totalSeconds2 % 60));
                    return;
                default:
                    return;
            }
        }

    }

    /**
     * Back steps out one layer at a time: an expanded sheet is hidden first, then a hidden edit
     * panel is shown again, and only then the leave dialog appears.
     */
    @Override
    public final void onBackPressed() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (editPanel.getVisibility() != View.VISIBLE) {
            editPanel.setVisibility(View.VISIBLE);
            app.cancelled = false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MultiPhotoPreviewActivity.this, R.style.Theme_MovieMaker_AlertDialog);

            builder.setTitle(R.string.app_name);
            builder.setMessage("Are you sure? \nYour video is not prepared yet!");
            // Stay Here does nothing itself; the dialog closes on the button press.
            builder.setPositiveButton("Stay Here", new StayHereListener());
            builder.setNegativeButton("Go Back", new GoBackListener());

            builder.create().show();
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                return;
            case R.id.ibAddMusic:
                loaderView.setVisibility(View.GONE);
                // The result arrives as request 101 in onActivityResult.
                startActivityForResult(new Intent(this, AddMusicEditActivity.class), 101);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                return;
            case R.id.ibAddDuration:
            // Duration and add-images share a case; only add-images returns early, so the duration
            // button just expands the sheet.
            case R.id.ibAddImages:
                if (view.getId() == R.id.ibAddImages) {
                    loaderView.setVisibility(View.GONE);
                    MyApplication.ready = true;
                    app.cancelled = true;
                    // Snapshot for the change check of request 102.
                    savedPhotos.clear();
                    savedPhotos.addAll(photos);
                    Intent intent = new Intent(this, MultiPhotoSelectionActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("extra_from_preview", true);
                    startActivityForResult(intent, 102);
                    return;
                }
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                return;
            case R.id.ibEditMode:
                loaderView.setVisibility(View.GONE);
                app.cancelled = true;
                playbackController.pause();
                // Playback pauses while rearranging; request 103 resets it on return.
                startActivityForResult(new Intent(this, ReArrangeActivity.class).putExtra("extra_from_preview", true), 103);
                return;
            case R.id.video_clicker:
                if (playbackController.paused) {
                    playbackController.play();
                    return;
                } else {
                    playbackController.pause();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Every progress change, from the user or from updatePlayback, becomes the new playPosition.
     * While dragging, the bar is clamped to the available frames, which calls this method again
     * with the clamped value, the preview jumps there, and the audio seeks to the same time modulo
     * the track length: position 60 at 2.0 s per step is 4000 ms, which in a 3000 ms track becomes
     * 1000 ms.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        playPosition = i;
        if (isSeeking) {
            seekBar.setProgress(Math.min(i, seekBar.getSecondaryProgress()));
            updatePlayback();
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.seekTo(((int) ((playPosition / 30.0f) * secondsPerStep * 1000.0f)) % mediaPlayer.getDuration());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
    }

    /**
     * Rebuilds the frame list adapter, then, if MyApplication.isSaving was set, clears it so this
     * acts once, loads the frame images of MyApplication.currentTheme and restarts playback with
     * them. Any exception in either part is ignored.
     */
    @Override
    public final void onRestart() {
        try {
            if (frameList != null) {
                frameList = findViewById(R.id.rvFrame);
            }
            frameAdapter = new MultiPhotoThemeAdapter(this);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);

            frameList.setLayoutManager(gridLayoutManager);
            frameList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            frameList.setAdapter(frameAdapter);
        } catch (Exception unused) {

        }

        try {
            if (MyApplication.isSaving) {
                MyApplication.isSaving = false;
                if (MyApplication.currentTheme != null) {
                    String color = MyApplication.currentTheme + "image";
                    // Paths are built as d0.png up to d(n-1).png from the file count of the
                    // folder, not from the names found; a folder of 8 files gives d0.png through
                    // d7.png.
                    imagePaths = new ArrayList();
                    File file = new File(color);
                    File[] listFile = file.listFiles();
                    // listFiles returns null when the folder is missing; the resulting exception
                    // is caught below and no frames are applied.
                    int size = listFile.length;
                    for (int i = 0; i < size; i++) {
                        imagePaths.add(color + "/d" + i + ".png");
                    }

                    // Starts with d5.png, or the last file of a theme with fewer than six. With
                    // none, the exception is caught before hasImageSlides is set, so theme images
                    // stay off.
                    com.bumptech.glide.RequestBuilder<Bitmap> frameRequest = frameGlide.asBitmap().load(Uri.fromFile(new File(imagePaths.get(Math.min(5, size - 1)).toString())))
                            .signature(new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis()))
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
                    frameRequest.into(new FrameBitmapTarget());
                    imageIndex = 0;
                    hasImageSlides = Boolean.TRUE;
                    Log.d("Files", "Size: " + MyApplication.currentTheme);

                    // Records the applied theme folder on the application.
                    app.frameFolder = MyApplication.currentTheme;
                    playbackController.play();
                }
            }
        } catch (Exception unused2) {
        }
        super.onRestart();
    }

    public final class StayHereListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    /**
     * Abandons the preview: clears frame paths, cancels notification 1001, snapshots the photos
     * and opens the selection screen before finishing this activity.
     */
    public final class GoBackListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            app.recentPaths.clear();
            MyApplication.ready = true;
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
            loaderView.setVisibility(View.GONE);
            MyApplication.ready = true;
            app.cancelled = true;
            savedPhotos.clear();
            savedPhotos.addAll(photos);
            Intent intent = new Intent(MultiPhotoPreviewActivity.this, MultiPhotoSelectionActivity.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("extra_from_preview", true);
            startActivityForResult(intent, 102);
            finish();
        }
    }

    /**
     * Shows each decoded preview bitmap; nothing is done when Glide clears the load, so the last
     * image stays on screen.
     */
    public final class PreviewBitmapTarget extends com.bumptech.glide.request.target.CustomTarget<Bitmap> {
        @Override
        public final void onResourceReady(Bitmap obj, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            previewImage.setImageBitmap(obj);
        }

        @Override
        public final void onLoadCleared(Drawable placeholder) {
        }
    }

    /**
     * Holds the CheckedTextView that video_duration_list_item provides under android.R.id.text1.
     */
    public final class DurationHolder extends RecyclerView.ViewHolder {

        public final CheckedTextView label;

        @SuppressLint("ResourceType")
        public DurationHolder(View view) {
            super(view);
            label = view.findViewById(android.R.id.text1);

        }

    }

    /**
     * Lists speedOptions as choices of seconds per step; with a dot as decimal separator row 1
     * reads 1.5 Second. The row equal to secondsPerStep is checked, and each row's click goes to
     * MultiPhotoSpeedClickListener with its value.
     */
    public final class DurationAdapter extends RecyclerView.Adapter {
        public final MultiPhotoPreviewActivity activity = MultiPhotoPreviewActivity.this;

        @Override
        public final int getItemCount() {
            return speedOptions.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            DurationHolder durationHolder = (DurationHolder) holder;
            float value = speedOptions[i];
            durationHolder.label.setText(String.format("%.1f Second", value));
            durationHolder.label.setChecked(value == secondsPerStep);
            durationHolder.label.setOnClickListener(new MultiPhotoSpeedClickListener(this, value));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int i) {
            return new DurationHolder(inflater.inflate(R.layout.video_duration_list_item, parent, false));
        }
    }

    /**
     * Same as PreviewBitmapTarget but for the theme frame overlay.
     */
    public final class FrameBitmapTarget extends com.bumptech.glide.request.target.CustomTarget<Bitmap> {
        @Override
        public final void onResourceReady(Bitmap obj, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            frameImage.setImageBitmap(obj);
        }

        @Override
        public final void onLoadCleared(Drawable placeholder) {
        }
    }

    /**
     * Owns the tick loop: it is the Runnable posted to handler, and paused decides whether run
     * posts itself again. play and pause also start or pause the audio and fade the play/pause
     * icon out or in.
     */
    public final class PlaybackController implements Runnable {
        public boolean paused = false;
        ArrayList arrayList = new ArrayList();

        /**
         * Only makes the icon visible as it fades in; fill-after keeps it shown at the end.
         */
        public final class ShowPlayIconListener implements Animation.AnimationListener {
            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
            }
        }

        /**
         * Keeps the icon visible while it fades out, then hides it when the fade ends.
         */
        public final class HidePlayIconListener implements Animation.AnimationListener {
            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                playPauseView.setVisibility(View.INVISIBLE);
            }
        }

        public final void play() {
            paused = false;
            // Audio waits while the loader is visible; updatePlayback starts it once the loader is
            // dropped.
            if (loaderView.getVisibility() != View.VISIBLE && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            // A chain already running is replaced, so repeated calls never run two tick loops.
            handler.removeCallbacks(this);
            // At 2.0 s per step the first tick is 100 ms away; at 4.0 s, 200 ms.
            handler.postDelayed(this, Math.round(secondsPerStep * 50.0f));
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new HidePlayIconListener());
            playPauseView.startAnimation(alphaAnimation);
            // If the edit panel was hidden, showing it clears app.cancelled and, when the last
            // render has finished, starts the save service again.
            if (editPanel.getVisibility() != View.VISIBLE) {
                editPanel.setVisibility(View.VISIBLE);
                app.cancelled = false;
                if (MultiPhotoSaveService.isCompleted) {
                    Intent intent = new Intent(getApplicationContext(), MultiPhotoSaveService.class);
                    intent.putExtra("selected_theme", app.loadTheme());
                    startService(intent);
                }
            }

            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }

        /**
         * Pauses and rewinds to the first tick; the stopped player is replaced through
         * prepareAudio, since a stopped MediaPlayer must be prepared again before it can start.
         */
        public final void reset() {
            pause();
            playPosition = 0;
            imageIndex = 0;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            prepareAudio();
            seekBar.setProgress(playPosition);
        }

        /**
         * One tick: update, then post the next unless paused. pause does not remove a pending
         * post, so at most one more tick runs after it and then the chain ends.
         */
        @Override
        public final void run() {
            updatePlayback();
            if (!paused) {
                handler.postDelayed(this, Math.round(secondsPerStep * 50.0f));
            }
        }

        public final void pause() {
            paused = true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            playPauseView.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new ShowPlayIconListener());
        }
    }

    /**
     * Off the UI thread, lets the app's AssetPreparer prepare, copies the raw music resource to
     * temp.mp3 in the temp directory and sets it as app.videoCallback, with its length filled in
     * by DurationReader. Any failure is swallowed; AudioReadyTask still runs on the UI thread,
     * where prepareAudio does nothing if no track was set.
     */
    public final class AudioExtractThread extends Thread {
        @Override
        public final void run() {

            MultiPhotoPreviewActivity multiPhotoPreviewActivity = MultiPhotoPreviewActivity.this;
            AssetPreparer myAppAudio = multiPhotoPreviewActivity.app.transitionType;


            try {
                FileStorage.getTempDir(MultiPhotoPreviewActivity.this).mkdirs();
                File outdrut = new File(FileStorage.getTempDir(MultiPhotoPreviewActivity.this), "temp.mp3");
                // An old temp.mp3 is removed so the copy starts from an empty file.
                if (outdrut.exists()) {
                    FileStorage.deleteFile(outdrut);
                }
                Resources res = MultiPhotoPreviewActivity.this.getResources();
                myAppAudio.prepare();
                InputStream in = res.openRawResource(R.raw.music);
                FileOutputStream out = new FileOutputStream(outdrut);
                byte[] buff = new byte[1024];
                while (true) {
                    int read = in.read(buff);
                    // read returns -1 at end of stream; the <= 0 test also stops on a zero-length
                    // read.
                    if (read <= 0) {
                        break;
                    }
                    out.write(buff, 0, read);
                }
                in.close();
                out.close();
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(outdrut.getAbsolutePath());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                AudioMetadata videoCallback = new AudioMetadata();
                videoCallback.path = outdrut.getAbsolutePath();
                // DurationReader copies getDuration into this metadata once prepared, then stops
                // and releases this helper player; preview audio uses the separate player built by
                // prepareAudio.
                mediaPlayer.setOnPreparedListener(new DurationReader(videoCallback));
                mediaPlayer.prepare();
                app.setVideoCallback(videoCallback);


            } catch (Exception unused) {

            }
            runOnUiThread(new AudioReadyTask());
        }

        public final class AudioReadyTask implements Runnable {
            @Override
            public final void run() {
                getActivity().prepareAudio();
                getActivity().playbackController.play();
            }
        }

        final MultiPhotoPreviewActivity getActivity() {
            return MultiPhotoPreviewActivity.this;
        }
    }

    /**
     * Keeps the seek max at (count - 1) * 30 when the selection adapter reports a change.
     */
    public final class SelectionUpdateListener implements DataChangeListener<Object> {
        @Override
        public final void onChanged() {
            seekBar.setMax((photos.size() - 1) * 30);
        }
    }

    /**
     * Drag-only reordering of the selected strip: movement in all four directions, no swipe.
     */
    public final class ReorderCallback extends ItemTouchHelper.Callback {
        @Override
        public final void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int from, RecyclerView.ViewHolder target, int to, int x, int y) {
            SelectedPhotoAdapter selectedPhotoAdapter = selectedAdapter;
            int fromPosition = holder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            synchronized (selectedPhotoAdapter) {
                // onMoved runs for each step of a drag, so swapping the two adapter positions
                // moves the item one place at a time in the adapter's application's
                // selectedImages; the lock on the adapter serialises this with other code that
                // locks the same adapter.
                Collections.swap(selectedPhotoAdapter.application.selectedImages, fromPosition, toPosition);
                selectedPhotoAdapter.notifyItemMoved(fromPosition, toPosition);
            }
            // maxImages keeps the lowest position touched by any move since its last reset: moving
            // from 4 to 3 with maxImages at Integer.MAX_VALUE leaves 3.
            app.maxImages = Math.min(app.maxImages, Math.min(from, to));
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            // Every hovered target is accepted, so any drop position is allowed.
            return true;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder holder, int i) {
        }

        @Override
        public final void onSelectedChanged(RecyclerView.ViewHolder holder, int i) {
        }
    }

    /**
     * Registers one file with the media scanner: connecting starts at construction, the scan runs
     * once connected, and the connection is closed when the scan completes. A null MIME type lets
     * the scanner infer it from the extension.
     */
    public static final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public final String filePath;
        public final MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file) {
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            scanner.scanFile(filePath, null);
        }

        @Override
        public final void onScanCompleted(String str, Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * Clears Glide's disk cache, which must not run on the main thread; the check throws if the
     * current thread is the main looper's.
     */
    public final class CacheClearThread extends Thread {
        @Override
        public final void run() {
            com.bumptech.glide.Glide glideInstance = com.bumptech.glide.Glide.get(MultiPhotoPreviewActivity.this);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalArgumentException("You must call this method on a background thread");
            }
            glideInstance.clearDiskCache();
        }
    }

    /**
     * Starts a fresh render: clears collected paths, resets maxImages and starts the service with
     * the current theme.
     */
    public final class DelayedRestartTask implements Runnable {
        @Override
        public final void run() {
            MyApplication.ready = false;
            app.recentPaths.clear();
            app.maxImages = Integer.MAX_VALUE;
            Intent intent = new Intent(getApplicationContext(), MultiPhotoSaveService.class);
            intent.putExtra("selected_theme", app.loadTheme());
            startService(intent);
        }
    }

    @Override
    public final View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }

    @Override
    public final View onCreateView(String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(str, context, attributeSet);
    }

    /**
     * Pausing on leave stops the tick chain after its pending tick and pauses the audio.
     */
    @Override
    public final void onPause() {

        super.onPause();
        playbackController.pause();
    }


}
