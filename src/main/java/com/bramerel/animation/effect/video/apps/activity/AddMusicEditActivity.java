/*
 * Lists the phone's music and the online addresses in two adapters that share one RecyclerView,
 * and turns a chosen track into a waveform with two draggable markers. A finished download sets
 * musicPath and calls playSelectedMusic, which starts LoadSoundThread behind a progress dialog.
 * Marker positions stay in waveform pixels. The view converts them to seconds for the labels, to
 * milliseconds for playback by onPlay and PlaybackTick, and to frames for SaveAudioThread in
 * onSave. A null soundFile means no track is loaded, and each action checks it first.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.view.WaveformView;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import ffmpeg.FfmpegRunner;
import model.AudioMetadata;
import ralletia.BannerSetupRunnable;
import ralletia.DismissCancelListener;
import ralletia.FinishOnClickListener;
import ralletia.LoadSoundThread;
import ralletia.SaveAudioThread;
import ralletia.SoundFileProgressListener;
import soundfile.SoundFile;
import storage.FileStorage;

/**
 * Music for the slideshow: a track from the phone or the online list (downloaded once into the
 * music folder), trimmed between two markers on its waveform; Save writes the marked frames and
 * returns them to the preview as the chosen audio.
 */
public class AddMusicEditActivity extends Activity implements View.OnClickListener {
    /**
     * Filled once in onCreate. LocalMusicAdapter reads it by position on every bind, so the rows
     * follow the query's title order.
     */
    public final ArrayList<AudioMetadata> musicList = new ArrayList<>();
    public AudioMetadata selectedMusic;
    // The saved track handed to the preview.
    public final AudioMetadata audioMetadata = new AudioMetadata();
    /**
     * The file that playSelectedMusic opens; it must be set before that call.
     */
    public String musicPath;
    public boolean musicChanged;

    /**
     * Built from musicPath on each load; onPlay prepares the player from it.
     */
    public File inputFile;
    /**
     * Each of onPlay, onSave, refreshWaveform and the marker touch listener stops early while this
     * is null.
     */
    public SoundFile soundFile;
    public ProgressDialog progressDialog;
    /**
     * Tied to the main looper, so PlaybackTick touches the player and the views on the UI thread;
     * onDestroy removes everything queued here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean keepGoing;
    public long lastProgressMillis;

    // Pixels at the waveform's zoom level: the marked part runs from startX to maxX.
    public WaveformView waveformView;
    public float density;
    /**
     * The last pixel of the track; both markers and the scroll offset are clamped against it.
     */
    public int maxPos;
    public int startX;
    public int maxX;
    /**
     * The track pixel at the view's left edge, so a touch at view x lands on track pixel x +
     * offset.
     */
    public int offset;
    // The marker pixels the time labels show; -1 until shown.
    public int startMarker;
    public int endMarker;
    public boolean showStart = true;

    // Playback of the marked part, in milliseconds.
    public MediaPlayer player;
    /**
     * True from a successful start until stopPlayback; a queued PlaybackTick exits as soon as it
     * is false.
     */
    public boolean playing;
    /**
     * Recomputed from the markers on every play, so a marker dragged between plays takes effect at
     * the next start.
     */
    public int startPos;
    public int endPos;

    public FrameLayout adContainer;
    public AdView bannerAd;

    private RecyclerView recyclerView;
    private LocalMusicAdapter localAdapter;
    private OnlineMusicAdapter onlineAdapter;
    private TextView startText;
    private TextView endText;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_music);
        density = getResources().getDisplayMetrics().density;
        waveformView = findViewById(R.id.music_waveform);
        waveformView.setOnTouchListener(new MarkerTouchListener());
        startText = findViewById(R.id.music_start_time);
        endText = findViewById(R.id.music_end_time);
        playButton = findViewById(R.id.music_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.music_back).setOnClickListener(this);
        findViewById(R.id.music_save).setOnClickListener(this);
        findViewById(R.id.music_tab_phone).setOnClickListener(this);
        findViewById(R.id.music_tab_online).setOnClickListener(this);
        // The list is filled before any adapter is attached, so the first layout shows every track
        // without a change notification.
        loadMusicList();
        localAdapter = new LocalMusicAdapter(this);
        onlineAdapter = new OnlineMusicAdapter(this);
        recyclerView = findViewById(R.id.music_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(localAdapter);
        adContainer = findViewById(R.id.music_ad_container);
        // The banner setup is posted rather than run here, so it happens on a later turn of the
        // main thread.
        adContainer.post(new BannerSetupRunnable(this));
    }

    /** The phone's music tracks from MediaStore, by title. */
    private void loadMusicList() {
        // Only rows with is_music set are read. Columns 0 and 1 are the file path and the duration
        // in milliseconds.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "duration"}, "is_music != 0", null, "title ASC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            AudioMetadata music = new AudioMetadata();
            music.path = cursor.getString(0);
            music.duration = cursor.getLong(1);
            musicList.add(music);
        }
        cursor.close();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.music_back) {
            onBackPressed();
        } else if (id == R.id.music_save) {
            onSave();
        } else if (id == R.id.music_play) {
            onPlay();
        } else if (id == R.id.music_tab_phone) {
            // Switching tabs only swaps the adapter; each adapter keeps its own selection state.
            recyclerView.setAdapter(localAdapter);
        } else if (id == R.id.music_tab_online) {
            recyclerView.setAdapter(onlineAdapter);
        }
    }

    /** Loads musicPath's waveform behind a progress dialog whose cancelling closes the screen. */
    public static void playSelectedMusic(AddMusicEditActivity a) {
        // The old track is paused first so it does not keep sounding while the new one loads.
        a.stopPlayback();
        a.inputFile = new File(a.musicPath);
        a.keepGoing = true;
        a.lastProgressMillis = System.currentTimeMillis();
        a.progressDialog = new ProgressDialog(a);
        a.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        a.progressDialog.setTitle(R.string.music_loading);
        a.progressDialog.setCancelable(true);
        a.progressDialog.setOnCancelListener(new DismissCancelListener(a));
        a.progressDialog.show();
        new LoadSoundThread(a, new SoundFileProgressListener(a)).start();
    }

    /** Plays the marked part, or stops it when it is playing. */
    private void onPlay() {
        if (playing) {
            stopPlayback();
            return;
        }
        if (soundFile == null) {
            Toast.makeText(this, R.string.music_choose_first, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The player is built once per track and reused across plays. resetPlayback releases
            // it, so the next play prepares the newly chosen file.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(inputFile.getAbsolutePath());
                player.prepare();
            }
            // pixelToSeconds gives seconds, which are scaled and truncated to milliseconds:
            // 12.3456 s becomes 12345 ms.
            startPos = (int) (waveformView.pixelToSeconds(startX) * 1000);
            endPos = (int) (waveformView.pixelToSeconds(maxX) * 1000);
            player.seekTo(startPos);
            player.start();
            playing = true;
            playButton.setText(R.string.music_stop);
            handler.post(new PlaybackTick());
        } catch (Exception e) {
            Log.e("AddMusicEditActivity", "play", e);
            resetPlayback(-1);
        }
    }

    /** Moves the play position along and stops at the end marker. */
    private final class PlaybackTick implements Runnable {
        @Override
        public void run() {
            // After stopPlayback, a tick that was already queued returns here without queueing
            // another.
            if (!playing || player == null) {
                return;
            }
            int now = player.getCurrentPosition();
            // Playback stops at the end marker, or earlier if the track itself ends first. With
            // endPos 15000, a tick reading 15020 stops it.
            if (now >= endPos || !player.isPlaying()) {
                stopPlayback();
                return;
            }
            waveformView.setPlayback(waveformView.timeToPixel(now / 1000.0));
            // Repeats every 50 ms, which moves the playhead about twenty times a second.
            handler.postDelayed(this, 50);
        }
    }

    public void stopPlayback() {
        if (player != null && player.isPlaying()) {
            // Pausing instead of stopping keeps the player prepared, so the next play can seek and
            // start it again.
            player.pause();
        }
        playing = false;
        playButton.setText(R.string.music_play);
        waveformView.setPlayback(-1);
    }

    /** Drops the player of the previous track; the play position goes to position (-1: none). */
    public void resetPlayback(int position) {
        stopPlayback();
        if (player != null) {
            player.release();
            player = null;
        }
        waveformView.setPlayback(position);
    }

    /** Keeps the markers inside the track and in order, and shows them with their times. */
    public void refreshWaveform() {
        if (soundFile == null) {
            return;
        }
        // startX is clamped first, then maxX is clamped between startX and maxPos. With maxPos
        // 1000, startX 1200 and maxX 900, both end at 1000.
        startX = Math.max(0, Math.min(startX, maxPos));
        maxX = Math.max(startX, Math.min(maxX, maxPos));
        waveformView.setParameters(startX, maxX, offset);
        // The labels are rewritten only when a marker has moved since they were last set.
        if (startMarker != startX || endMarker != maxX) {
            startMarker = startX;
            endMarker = maxX;
            startText.setText(formatTime(waveformView.pixelToSeconds(startX)));
            endText.setText(formatTime(waveformView.pixelToSeconds(maxX)));
        }
    }

    private static String formatTime(double seconds) {
        // Prints integer minutes, then seconds to one decimal padded to four characters: 65.0
        // gives 1:05.0 and 83.4 gives 1:23.4.
        return String.format(Locale.US, "%d:%04.1f", (int) seconds / 60, seconds % 60);
    }

    /** Scrolls so that pixel position is in the middle of the view, within the track. */
    public void scrollTo(int position) {
        int width = waveformView.getWidth();
        // With width 400, maxPos 1000 and position 900, the value 900 - 200 = 700 is capped at
        // 1000 - 400 = 600. A track narrower than the view gives a negative cap, which is lifted
        // to 0.
        offset = Math.max(0, Math.min(position - width / 2, maxPos - width));
        refreshWaveform();
    }

    /** Dragging moves the nearer marker; the markers never cross. */
    private final class MarkerTouchListener implements View.OnTouchListener {
        private boolean movingStart;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (soundFile == null) {
                return false;
            }
            int x = (int) event.getX() + offset;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stopPlayback();
                // The marker is chosen only on the down event and kept for the whole drag. A touch
                // exactly between the two markers moves the start marker.
                movingStart = Math.abs(x - startX) <= Math.abs(x - maxX);
            }
            if (movingStart) {
                // Clamping against the other marker keeps startX at most maxX while dragging.
                startX = Math.min(x, maxX);
            } else {
                maxX = Math.max(x, startX);
            }
            refreshWaveform();
            // Returning true consumes the down event, so the view keeps receiving the moves of the
            // drag.
            return true;
        }
    }

    /** Writes the marked frames to a new file of the music folder behind a progress dialog. */
    private void onSave() {
        if (soundFile == null) {
            Toast.makeText(this, R.string.music_choose_first, Toast.LENGTH_SHORT).show();
            return;
        }
        stopPlayback();
        // Both bounds go from pixels to seconds to frames through the waveform view, and the
        // frames are passed to SaveAudioThread.
        int startFrame = waveformView.secondsToFrames(waveformView.pixelToSeconds(startX));
        int endFrame = waveformView.secondsToFrames(waveformView.pixelToSeconds(maxX));
        // Frames times samples per frame, over the sample rate, rounded up: 430 frames at 1152
        // samples and 44100 Hz is 11.23 s, so 12. The cast to double comes before the
        // multiplication, so the product cannot overflow int.
        int durationSec = (int) Math.ceil((double) (endFrame - startFrame) * soundFile.getSamplesPerFrame()
                / soundFile.getSampleRate());
        // The millisecond timestamp gives each save its own file name in the music folder.
        String outputPath = new File(FileStorage.getMusicDir(this), "cut_" + System.currentTimeMillis() + ".mp3")
                .getAbsolutePath();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.music_saving));
        // The dialog cannot be cancelled, so the user cannot dismiss it while the save runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new SaveAudioThread(this, outputPath, startFrame, endFrame, durationSec).start();
    }

    /** Shows why loading or saving failed; its button closes the screen. */
    public void showFinalAlert(Exception e, CharSequence message) {
        Log.e("AddMusicEditActivity", message.toString(), e);
        // Non-cancelable, so the dialog can only be left through its button.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, new FinishOnClickListener(this))
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Queued PlaybackTick runs are dropped first, so none reaches the player after it is
        // released.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Downloads an online track into the music folder under the address's last part, then loads it
     * as the chosen track.
     */
    public final class DownloadMusicTask extends AsyncTask<String, Integer, File> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(AddMusicEditActivity.this);
            dialog.setMessage(getString(R.string.music_downloading));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected File doInBackground(String... urls) {
            String url = urls[0];
            // The file name is everything after the address's last slash, so an address ending in
            // /happy.mp3 is saved as happy.mp3.
            File file = new File(FileStorage.getMusicDir(AddMusicEditActivity.this), url.substring(url.lastIndexOf('/') + 1));
            // Written under a temporary name so that a broken download is never taken for the track.
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Try-with-resources closes both streams, and the finally block disconnects even
                // when the copy throws.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                // A failed rename returns null, which onPostExecute reports as a failed download.
                return part.renameTo(file) ? file : null;
            } catch (Exception e) {
                Log.e("AddMusicEditActivity", "download " + url, e);
                // The partial file is deleted so that a failed download leaves nothing behind
                // under the temporary name.
                part.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // The dialog is dismissed before the finishing check, so it is never left open.
            dialog.dismiss();
            if (isFinishing()) {
                return;
            }
            if (file == null) {
                Toast.makeText(AddMusicEditActivity.this, R.string.music_download_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            musicPath = file.getAbsolutePath();
            playSelectedMusic(AddMusicEditActivity.this);
            // onPlay reuses any existing player, so releasing it here makes the next play prepare
            // the downloaded file instead of the previous track.
            resetPlayback(-1);
        }
    }

    public static final class MusicHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView detail;

        public MusicHolder(View view) {
            super(view);
            title = view.findViewById(R.id.music_item_title);
            detail = view.findViewById(R.id.music_item_detail);
        }
    }

    private static MusicHolder createHolder(ViewGroup parent) {
        return new MusicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false));
    }

    private static void bindHolder(MusicHolder holder, String path, String detail, boolean selected) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        // The title drops only the last extension: song.mp3 shows as song, a.b.mp3 as a.b, and a
        // name with no dot stays as it is.
        holder.title.setText(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        holder.detail.setText(detail);
        // Selected rows get the highlight colour and the rest get the list background, so a
        // recycled row loses an old highlight.
        holder.itemView.setBackgroundResource(selected ? R.color.music_item_selected : R.color.music_background);
    }

    /** The phone's tracks; the tapped one is selected and loaded. */
    public static final class LocalMusicAdapter extends RecyclerView.Adapter<MusicHolder> {
        public final AddMusicEditActivity activity;
        public final SparseBooleanArray selectedItems = new SparseBooleanArray();
        public int selectedPosition = -1;

        public LocalMusicAdapter(AddMusicEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent);
        }

        @Override
        public void onBindViewHolder(MusicHolder holder, int position) {
            AudioMetadata music = activity.musicList.get(position);
            // MediaStore durations are in milliseconds and are divided by 1000 for formatTime, so
            // 83000 shows as 1:23.0. A position never set in selectedItems reads as false.
            bindHolder(holder, music.path, formatTime(music.duration / 1000.0), selectedItems.get(position));
            // Each bind makes a listener for the row's current position, so a recycled holder
            // never keeps an old row's position.
            holder.itemView.setOnClickListener(new MusicItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return activity.musicList.size();
        }
    }

    /** The online tracks of FfmpegRunner.musicUrls. */
    public static final class OnlineMusicAdapter extends RecyclerView.Adapter<MusicHolder> {
        public final AddMusicEditActivity activity;
        public final SparseBooleanArray selectedItems = new SparseBooleanArray();

        public OnlineMusicAdapter(AddMusicEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent);
        }

        @Override
        public void onBindViewHolder(MusicHolder holder, int position) {
            // Rows and the count follow FfmpegRunner.musicUrls at each call, so the list shows
            // whatever that shared list holds when it is laid out.
            String url = FfmpegRunner.musicUrls.get(position);
            bindHolder(holder, url, activity.getString(R.string.music_online), selectedItems.get(position));
            holder.itemView.setOnClickListener(new MusicFileClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return FfmpegRunner.musicUrls.size();
        }
    }
}
