/*
 * Exercises the share screen for one finished video, under Robolectric. makeVideo writes a real
 * MP4 into FileStorage.videoOutputDir, and VideoCreationActivityTest reuses it. start opens the
 * screen with that path in EXTRA_TEXT. The tests check the playback labels and seek bar, the
 * system chooser with a FileProvider content URI, and share buttons for named apps, which depend
 * on which packages are installed.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.birthday.photo.annimation.video.maker.editor.song.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import storage.FileStorage;

@RunWith(RobolectricTestRunner.class)
public class VideoShareActivityTest {

    /** FileProvider keeps each authority's roots in a static cache; every test has new folders. */
    @Before
    public void clearFileProviderRoots() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the library has no field of this name,
        // which would fail every test here in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Makes a real MP4 of the given seconds with ffmpeg, as Save leaves one in the output folder. */
    static File makeVideo(String name, int seconds) throws Exception {
        // The name is given without a folder, and -y below overwrites a file of the same name.
        File file = new File(FileStorage.videoOutputDir, name + ".mp4");
        // The lavfi color source lasts the given number of seconds and has no sound track.
        Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=0x3366CC:s=64x64:d=" + seconds, "-pix_fmt", "yuv420p", file.getPath())
                .inheritIO().start();
        // A nonzero exit code fails the test before the file is used.
        assertEquals(0, process.waitFor());
        return file;
    }

    /**
     * Opens the screen the way the creation list does, with the path in EXTRA_TEXT.
     */
    private VideoShareActivity start(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoShareActivity.class)
                .putExtra(Intent.EXTRA_TEXT, video.getPath());
        return Robolectric.buildActivity(VideoShareActivity.class, intent).setup().get();
    }

    @Test
    public void savedVideoPlaysWithMovingLabelsPausesAndResumes() throws Exception {
        File video = makeVideo("made", 3);
        VideoShareActivity activity = start(video);
        ShadowVideoView shadowVideo = shadowOf(activity.videoView);
        assertEquals(video.getPath(), shadowVideo.getVideoPath());

        // Registers a 3000 ms duration for this path with the shadow player; the file itself is
        // not decoded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // The test fires the activity's prepared listener itself, with the prepared player.
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
        // Makes the shadow video view report 3000 ms as its duration.
        shadowVideo.setDuration(3000);
        // The seek bar counts milliseconds, so its maximum is the 3000 ms duration, shown as
        // "00:03".
        assertEquals(3000, activity.videoSeekBar.getMax());
        assertEquals("00:03", activity.durationText.getText().toString());

        activity.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(activity.videoView.isPlaying());
        // After seeking to 1500 ms, one 100 ms step of the update loop shows "00:01", with whole
        // seconds rounded down, and sets progress to 1500.
        activity.videoView.seekTo(1500);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("00:01", activity.currentTimeText.getText().toString());
        assertEquals(1500, activity.videoSeekBar.getProgress());

        // Tapping the video pauses it: the labels stay where they were.
        activity.videoView.performClick();
        assertFalse(activity.videoView.isPlaying());
        // While paused, a seek to 2500 ms and 300 ms of idling leave the label at "00:01", so
        // updates stop during the pause.
        activity.videoView.seekTo(2500);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("00:01", activity.currentTimeText.getText().toString());

        // Within 100 ms of resuming, the labels catch up to the 2500 ms position: "00:02" and
        // progress 2500.
        activity.videoView.performClick();
        assertTrue(activity.videoView.isPlaying());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("00:02", activity.currentTimeText.getText().toString());
        assertEquals(2500, activity.videoSeekBar.getProgress());
    }

    @Test
    public void shareOpensChooserWithContentUriOfTheVideo() throws Exception {
        File video = makeVideo("shared", 1);
        VideoShareActivity activity = start(video);
        activity.findViewById(R.id.imgShare).performClick();

        // The share button starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The URI's authority comes from the file_provider_authority string resource.
        assertEquals(activity.getString(R.string.file_provider_authority), uri.getAuthority());
        // Reading through the resolver and comparing byte counts shows the URI leads to this
        // test's video file.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(video.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void namedAppGetsTheVideoWhenInstalledAndWarnsWhenNot() throws Exception {
        VideoShareActivity activity = start(makeVideo("named", 1));
        activity.findViewById(R.id.imgWhatsApp).performClick();
        // With no matching package installed, the button shows an alert instead of starting
        // anything.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Whatsapp App not found", shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Installs a package under the name the second button looks for, in Robolectric's package
        // manager.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.instagram.android";
        shadowOf(activity.getPackageManager()).installPackage(info);
        activity.findViewById(R.id.imgInstagram).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, now aimed at the installed
        // package.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
    }
}
