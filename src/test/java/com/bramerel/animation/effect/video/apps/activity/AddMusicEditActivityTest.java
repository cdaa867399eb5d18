/*
 * Drives AddMusicEditActivity under Robolectric against real audio files made with ffmpeg, a local
 * HTTP server, and a test media store provider pointed at a temporary folder through the
 * mediastore.dir property. Each test picks a track by tapping a row of the music list. It then
 * waits, by sleeping and draining the main looper, until the loader or saver threads report
 * through fields such as soundFile and maxX or through an alert. The cases cover trimming and
 * saving for the preview screen, a single download of an online track, read and write errors, and
 * rejecting a file that is not MP3.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import model.ImageItem;
import soundfile.SoundFileTest;
import storage.FileStorage;

@RunWith(RobolectricTestRunner.class)
public class AddMusicEditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AddMusicEditActivity start(File media) {
        // The property is set before the provider is registered and the screen is built, so the
        // tracks the screen lists come from media.
        System.setProperty("mediastore.dir", media.getPath());
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        AddMusicEditActivity activity = Robolectric.buildActivity(AddMusicEditActivity.class).setup().get();
        // Draining the looper runs the work the screen posted during setup, so the list is filled
        // before the caller taps a row.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs posted work until done holds (the loader and saver run on their own threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The 20-second limit makes the assert fail the test instead of looping forever. The sleep
        // lets the worker threads run, and idle then runs what they posted to the main thread.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void clickItem(AddMusicEditActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.music_list);
        // findViewHolderForAdapterPosition gives null for a row that is not bound yet, so pending
        // layout work is drained first.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void touch(AddMusicEditActivity activity, int action, float x) {
        // y stays fixed at 10, so only x differs between the down and up events a test sends.
        activity.waveformView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void phoneTrackIsTrimmedAndSavedForThePreview() throws Exception {
        // The track sits in a Music subfolder of the root that the media store is pointed at
        // below; the size check after the screen opens shows that it is listed from there.
        SoundFileTest.makeMp3(new File(folder.newFolder("Music"), "song.mp3"));
        File photo = new File(folder.getRoot(), "photo.jpg");
        SoundFileTest.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1", photo.getPath());
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        MyApplication.instance.selectedImages.add(item);
        // Any MediaPlayer source now reports 3000 ms. That is where the 3000 checked on the
        // callback later comes from, not from the trimmed file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        System.setProperty("mediastore.dir", folder.getRoot().getPath());
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        MultiPhotoPreviewActivity preview = Robolectric.buildActivity(MultiPhotoPreviewActivity.class).setup().get();
        preview.findViewById(R.id.ibAddMusic).performClick();
        ShadowActivity.IntentForResult open = shadowOf(preview).getNextStartedActivityForResult();
        // The add-music button starts the music screen for a result with request code 101, and the
        // screen under test is built from that same intent.
        assertEquals(101, open.requestCode);
        AddMusicEditActivity activity = Robolectric.buildActivity(AddMusicEditActivity.class, open.intent).setup().get();
        assertEquals(1, activity.musicList.size());

        clickItem(activity, 0);
        // maxX above 0 shows that the waveform has been measured after the load, so the markers
        // can be dragged.
        waitFor(() -> activity.soundFile != null && activity.maxX > 0);
        assertTrue(activity.musicChanged);
        // The whole track is marked at first; dragging from a third of the way moves the start.
        assertEquals(0, activity.startX);
        assertEquals(activity.maxPos, activity.maxX);
        touch(activity, MotionEvent.ACTION_DOWN, activity.maxPos / 3f);
        touch(activity, MotionEvent.ACTION_UP, activity.maxPos / 3f);
        // The start marker lands where the finger lifted. For example, with maxPos 300 the touch
        // at 100 sets startX to 100, while the end stays at maxPos.
        assertEquals(activity.maxPos / 3, activity.startX);

        activity.findViewById(R.id.music_save).performClick();
        // Saving runs on its own thread; the screen finishes only after the result is set.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getData());
        File saved = new File(MyApplication.instance.videoCallback.path);
        double seconds = Double.parseDouble(SoundFileTest.run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", saved.getPath()));
        // The expected value takes the generated track as 4 s long; cutting off the first third
        // leaves 4 * 2 / 3 ≈ 2.67 s, within 0.15 s.
        assertEquals(4 * 2 / 3.0, seconds, 0.15);
        assertEquals(3000, MyApplication.instance.videoCallback.duration);

        // The preview plays the trimmed track.
        shadowOf(preview).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // Handing the result back to the preview must point its player at the saved file.
        assertEquals(DataSource.toDataSource(saved.getPath()), shadowOf(preview.mediaPlayer).getDataSource());
    }

    @Test
    public void onlineTrackDownloadsOnceThenPlaysFromTheMusicFolder() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        // Each request is counted and answered with the file under stubs/music-server at the
        // requested path.
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = Files.readAllBytes(new File("stubs/music-server" + exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            AddMusicEditActivity activity = start(folder.getRoot());
            activity.findViewById(R.id.music_tab_online).performClick();
            clickItem(activity, 0);
            waitFor(() -> activity.soundFile != null);
            File local = new File(FileStorage.getMusicDir(activity), "track1.mp3");
            assertEquals(local.getAbsolutePath(), activity.musicPath);
            assertEquals(new File("stubs/music-server/track1.mp3").length(), local.length());
            // One request and a local copy of the same length as the stub show the track was
            // fetched in full into the music folder.
            assertEquals(1, requests.get());

            // Clearing soundFile lets the next wait see a fresh load. The request count staying at
            // 1 shows the second tap played the local copy without downloading again.
            activity.soundFile = null;
            clickItem(activity, 0);
            waitFor(() -> activity.soundFile != null);
            assertEquals(local.getAbsolutePath(), activity.musicPath);
            assertEquals(1, requests.get());
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so a later run can
            // bind it again.
            server.stop(0);
        }
    }

    private static boolean alertSays(CharSequence text) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The null checks cover "no dialog yet" and "dialog without a message", so waitFor keeps
        // polling instead of throwing.
        return alert != null && shadowOf(alert).getMessage() != null && shadowOf(alert).getMessage().toString().equals(text.toString());
    }

    @Test
    public void trackGoneOrCutShortShowsTheReadOrWriteError() throws Exception {
        File song = new File(folder.getRoot(), "song.mp3");
        SoundFileTest.makeMp3(song);
        AddMusicEditActivity activity = start(folder.getRoot());
        // Listed, then gone before it is loaded.
        File kept = new File(folder.getRoot(), "kept");
        // Renaming after the list is built leaves the row naming song.mp3 while the file is
        // missing when the loader opens it.
        song.renameTo(kept);
        clickItem(activity, 0);
        waitFor(() -> alertSays(activity.getText(R.string.read_error)));

        kept.renameTo(song);
        // With the file back under its name, a fresh screen lists and loads it normally.
        AddMusicEditActivity again = start(folder.getRoot());
        clickItem(again, 0);
        waitFor(() -> again.soundFile != null && again.maxX > 0);
        // Cut short on disk before Save: reading its frames ends early, with no error message.
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(song, "rw")) {
            // Truncating to 100 bytes after the load keeps the loaded waveform on screen while the
            // file the saver reads is cut short.
            file.setLength(100);
        }
        again.findViewById(R.id.music_save).performClick();
        waitFor(() -> alertSays(again.getText(R.string.write_error)));
    }

    @Test
    public void trackThatIsNotMp3ShowsFailureAndClosesTheScreen() throws Exception {
        // The only file under the root is a one-second WAV tone, so row 0 is that file.
        SoundFileTest.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=1",
                new File(folder.getRoot(), "tone.wav").getPath());
        AddMusicEditActivity activity = start(folder.getRoot());
        clickItem(activity, 0);
        // The failure message is recognised by ending with the file's extension; the instanceof
        // check also rules out a null dialog before shadowOf is used.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("wav"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the failure dialog must close the screen.
        assertTrue(activity.isFinishing());
    }
}
