/*
 * Final screen that plays a finished video and lets the user share it. onCreate takes the video
 * path from the launch intent's EXTRA_TEXT and makes this activity the click, seek-bar and
 * play/pause listener for every control. It also sets up a banner ad. MyVideoView reports play and
 * pause through onVideoPlay and onVideoPause, which start or stop a Handler loop
 * (ProgressUpdater). The loop refreshes the time labels and seek bar every 100 ms until the
 * completion listener sets completed. Sharing sends a SEND intent with a FileProvider URI, either
 * through a general chooser or aimed at one installed package.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.view.MyVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.ads.RequestConfiguration;
import launcher.ActivityLauncher;
import storage.FileStorage;
import ui.StatusBarUtils;

public class VideoShareActivity extends Activity implements MyVideoView.PlayPauseListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final int DEFAULT_VALUE = 0;
    public AdView bannerAd;
    public FrameLayout adContainer;
    public MyVideoView videoView;
    public TextView currentTimeText;
    public TextView durationText;
    public SeekBar videoSeekBar;
    public ImageView playPauseButton;
    /**
     * Created along with the activity, so its tasks run on the thread that built it; the loop must
     * be posted and removed through this same instance.
     */
    public final Handler handler;
    /**
     * Set by CompletionListener to end the update loop, and cleared again when playback is
     * restarted by a tap.
     */
    public boolean completed;
    /**
     * Last known playback position in milliseconds, refreshed on each loop tick.
     */
    public int currentPosition;
    public String videoPath;
    public File videoFile;
    /**
     * Grows by 100 on each loop tick, so it counts ticks rather than reading the player.
     */
    public Long elapsedMillis;
    public final ProgressUpdater progressUpdater;
    /**
     * Fixed lead-in text; onCreate appends a store link built from this app's package name to form
     * shareText.
     */
    public final String shareMessage;
    public String shareText;

    /**
     * When playback ends, the loop is removed so it cannot overwrite the labels, and both labels
     * then show the full duration.
     */
    public final class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public final void onCompletion(MediaPlayer mediaPlayer) {
            completed = true;
            handler.removeCallbacks(progressUpdater);
            currentTimeText.setText(FileStorage.formatTime(mediaPlayer.getDuration()));
            durationText.setText(FileStorage.formatTime(mediaPlayer.getDuration()));
        }
    }

    /**
     * Fade-out listener: the button is visible while the fade runs and set INVISIBLE at the end,
     * so it stays hidden but keeps its layout space.
     */
    public final class HideAnimationListener implements Animation.AnimationListener {
        @Override
        public final void onAnimationEnd(Animation animation) {
            playPauseButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fade-in listener: the button is made visible as the fade starts and is left visible
     * afterwards.
     */
    public final class ShowAnimationListener implements Animation.AnimationListener {
        @Override
        public final void onAnimationEnd(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint({"ShowToast"})
    public final void shareToApp(String packageName, String appName) {
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // installed is decided.
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("video/*");
            intent.putExtra("android.intent.extra.SUBJECT", "Subject Here");
            intent.putExtra("android.intent.extra.TEXT", this.shareText);
            // setPackage aims the SEND intent at that one app, so the chooser offers only that
            // app's matching targets.
            intent.setPackage(packageName);
            // The video is passed as a content URI from FileProvider under the
            // file_provider_authority string. getUriForFile throws if no provider matches that
            // authority or the file lies outside its configured paths.
            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), this.videoFile));
            startActivity(Intent.createChooser(intent, "Share via"));
            return;
        }
        // When the app is missing, a warning dialog names it, and its OK button only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage(appName.concat(" App not found"));
        builder.setPositiveButton("OK", new DismissListener());
        builder.show();
    }

    public final class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public final void onPrepared(MediaPlayer mediaPlayer) {
            // Seeks 100 ms in, then sets the seek bar max to the duration in milliseconds, so bar
            // progress and player positions share one unit.
            mediaPlayer.seekTo(100);
            videoSeekBar.setMax(mediaPlayer.getDuration());
            currentTimeText.setText(FileStorage.formatTime(mediaPlayer.getCurrentPosition()));
            durationText.setText(FileStorage.formatTime(mediaPlayer.getDuration()));
        }
    }

    public final class ProgressUpdater implements Runnable {
        @Override
        @TargetApi(11)
        public final void run() {
            // Once completed is true the task stops reposting itself, which ends the loop.
            if (!VideoShareActivity.this.completed) {
                VideoShareActivity.this.currentPosition = VideoShareActivity.this.videoView.getCurrentPosition();
                VideoShareActivity.this.elapsedMillis = VideoShareActivity.this.elapsedMillis + 100L;
                VideoShareActivity.this.currentTimeText.setText(FileStorage.formatTime(VideoShareActivity.this.videoView.getCurrentPosition()));
                VideoShareActivity.this.durationText.setText(FileStorage.formatTime(VideoShareActivity.this.videoView.getDuration()));
                VideoShareActivity.this.videoSeekBar.setProgress(VideoShareActivity.this.currentPosition);
                // Reposting every 100 ms keeps the loop alive; callers remove it before posting,
                // so only one copy stays queued.
                VideoShareActivity.this.handler.postDelayed(VideoShareActivity.this.progressUpdater, 100);
            }
        }
    }

    public VideoShareActivity() {
        this.shareMessage = "Create your own video by below app link and click app link to download app\n";
        this.handler = new Handler();
        this.progressUpdater = new ProgressUpdater();
        this.elapsedMillis = 0L;
    }

    @Override
    public final void onBackPressed() {
        // super finishes this screen. The creation screen is then launched with CLEAR_TOP and
        // EXTRA_FROM_VIDEO set to true.
        super.onBackPressed();
        Intent intent = new Intent(this, VideoCreationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_FROM_VIDEO", true);
        ActivityLauncher.launch(this.playPauseButton, intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each share button returns after its action. The play/pause button, the video view and
        // list_item_video_clicker fall through to the toggle below, and any other id does nothing.
        if (id != R.id.ivPlayPause) {
            switch (id) {
                case R.id.imgFacebook:
                    shareToApp("com.facebook.katana", "Facebook");
                    return;
                case R.id.imgInstagram:
                    shareToApp("com.instagram.android", "Instagram");
                    return;
                case R.id.imgShare:
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("video/*");
                    intent.putExtra("android.intent.extra.SUBJECT", "Subject Here");
                    intent.putExtra("android.intent.extra.TEXT", this.shareText);
                    intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), this.videoFile));
                    startActivity(Intent.createChooser(intent, "Share via"));
                    return;
                case R.id.imgWhatsApp:
                    shareToApp("com.whatsapp", "Whatsapp");
                    return;
                default:
                    switch (id) {
                        case R.id.list_item_video_clicker:
                            break;
                        case R.id.videoView:
                            break;
                        default:
                            return;
                    }
            }
        }
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
        } else {
            this.videoView.start();
            // Clearing completed lets ProgressUpdater pass its first check again after the video
            // had finished.
            this.completed = false;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.share_video);
        // shareText is fixed once here and reused by every share path.
        this.shareText = this.shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName();
        try {
            MobileAds.initialize(this, new AdInitListener());
            // Test device ids are set through RequestConfiguration before any ad request is built.
            List testDevices = new ArrayList();
            List deviceIds = Arrays.asList(new String[]{"YOUR_TEST_DEVICE_ID"});
            testDevices.clear();
            if (deviceIds != null) {
                testDevices.addAll(deviceIds);
            }
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build());
            this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            // Built inside post() so it runs after the pending layout pass. A container width of 0
            // falls back to the screen width. The adaptive size takes dp, e.g. 1080 px at density
            // 3.0 gives 360.
            this.adContainer.post(new Runnable() {
                @Override
                public void run() {
                    VideoShareActivity.this.bannerAd = new AdView(VideoShareActivity.this);
                    VideoShareActivity.this.bannerAd.setAdUnitId(VideoShareActivity.this.getResources().getString(R.string.admob_Banner));
                    VideoShareActivity.this.adContainer.removeAllViews();
                    VideoShareActivity.this.adContainer.addView(VideoShareActivity.this.bannerAd);
                    Display defaultDisplay = VideoShareActivity.this.getWindowManager().getDefaultDisplay();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    defaultDisplay.getMetrics(displayMetrics);
                    float density = displayMetrics.density;
                    float width = (float) VideoShareActivity.this.adContainer.getWidth();
                    if (width == 0.0f) {
                        width = (float) displayMetrics.widthPixels;
                    }
                    AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(VideoShareActivity.this, (int) (width / density));
                    VideoShareActivity.this.bannerAd.setAdSize(adSize);
                    VideoShareActivity.this.bannerAd.loadAd(new AdRequest.Builder().build());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.videoView = (MyVideoView) findViewById(R.id.videoView);
        this.currentTimeText = (TextView) findViewById(R.id.tvDuration1);
        this.durationText = (TextView) findViewById(R.id.tvDuration);
        this.playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);
        this.videoSeekBar = (SeekBar) findViewById(R.id.sbVideo);
        // Expects the path in EXTRA_TEXT, as VideoCreator and VideoEffectProgressActivity send it;
        // a null path makes new File throw NullPointerException.
        this.videoPath = getIntent().getStringExtra("android.intent.extra.TEXT");
        this.videoFile = new File(this.videoPath);
        this.videoView.setVideoPath(this.videoPath);
        this.videoView.setOnPlayPauseListner(this);
        this.videoView.setOnPreparedListener(new PreparedListener());
        // The clicker view, the video view and the play/pause button all share the same play/pause
        // toggle in onClick.
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        findViewById(R.id.imgFacebook).setOnClickListener(this);
        findViewById(R.id.imgWhatsApp).setOnClickListener(this);
        findViewById(R.id.imgInstagram).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);
        this.videoView.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.videoSeekBar.setOnSeekBarChangeListener(this);
        this.videoView.setOnCompletionListener(new CompletionListener());
        try {
            // The status bar is tinted only when the rate flag reads true, which is also its
            // default when the flag was never stored.
            if (getSharedPreferences("SP_RATE_LIBRARY", MODE_PRIVATE).getBoolean("SP_KEY_RATE_APP", true)) {
                StatusBarUtils.setColor(this, getResources().getColor(R.color.colorAccent));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDestroy() {
        // Playback stops and the loop is removed before super, so ProgressUpdater no longer
        // touches views after destruction.
        this.videoView.stopPlayback();
        this.handler.removeCallbacks(this.progressUpdater);
        try {
            if (!(this.bannerAd == null)) {
                this.bannerAd.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The video and the banner pause with the screen. onResume resumes only the banner, so
        // playback waits for a tap.
        this.videoView.pause();
        try {
            if (!(this.bannerAd == null)) {
                this.bannerAd.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onResume() {
        MyApplication.logFreeMemory();
        MyApplication.logHeapUsage();
        try {
            if (!(this.bannerAd == null)) {
                this.bannerAd.resume();
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // The loop stops during a drag so it does not move the thumb under the finger.
        this.handler.removeCallbacks(this.progressUpdater);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressUpdater);
        // Here progress is read as a percentage of the duration in whole seconds, e.g. progress 50
        // on a 10,000 ms video gives 5000. The seek itself uses the raw progress as milliseconds.
        this.currentPosition = (int) (seekBar.getProgress() / 100.0d * (this.videoView.getDuration() / 1000)) * 1000;
        this.videoView.seekTo(seekBar.getProgress());
        // The loop restarts only while the video is playing; a paused video keeps the position the
        // bar was dragged to.
        if (this.videoView.isPlaying()) {
            try {
                this.handler.removeCallbacks(this.progressUpdater);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.handler.postDelayed(this.progressUpdater, 100);
        }
    }

    /**
     * Playing: the labels and seek bar run through the update loop and the button fades out.
     */
    @Override
    public final void onVideoPlay() {
        // Removing the loop first keeps a single queued copy, even if play is reported twice.
        this.handler.removeCallbacks(this.progressUpdater);
        this.handler.postDelayed(this.progressUpdater, 100);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // The 500 ms fade finishes in HideAnimationListener, which leaves the button invisible.
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new HideAnimationListener());
        this.playPauseButton.startAnimation(fadeOut);
    }

    /**
     * Paused: the update loop stops and the button fades back in.
     */
    @Override
    public final void onVideoPause() {
        this.handler.removeCallbacks(this.progressUpdater);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        // ShowAnimationListener makes the button visible as soon as the fade starts, so it can be
        // tapped at once.
        fadeIn.setAnimationListener(new ShowAnimationListener());
        this.playPauseButton.startAnimation(fadeIn);
    }
}
