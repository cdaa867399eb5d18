/*
 * Tests the trim screen under Robolectric with real 6 s 240x320 videos made by ffmpeg, and holds
 * the shell helpers run and waitFor that other test classes import. open writes the video, starts
 * the screen with its path, feeds a prepared shadow player to the video view and lays out the
 * range bar at 400x60, so fractions map to screen positions; drag and x then move its marks. The
 * tests cover the limits on the marks and the square clip Done makes, the progress clock over the
 * activity's life, and the failure path for a clip with no sound.
 */
package com.pritatra.squreblur.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.VideoEffectPreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CropVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs a command and returns everything it printed. Errors are merged into standard output, so
     * one reader drains both streams; a nonzero exit code fails the test and shows that output as
     * the message.
     */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Reads until end of stream, which comes when the process closes its output, before
        // waitFor collects the exit code.
        for (String line; (line = reader.readLine()) != null; ) {
            out.append(line).append('\n');
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    /**
     * Polls the condition for up to 60 000 ms. Between checks it sleeps 50 ms and idles the main
     * looper, so callbacks posted from other threads get to run. It returns at once if the
     * condition already holds.
     */
    public static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the trim screen as home does after copying the picked 6 s portrait video. */
    private CropVideoActivity open(boolean withSound) throws Exception {
        // A space and a quote in the path, each kept whole in ffmpeg's arguments.
        File video = new File(tmp.newFolder("my videos"), "Bob's.mp4");
        // With sound, a 6 s sine track is muxed in, and -shortest ends the file with the shorter
        // stream.
        if (withSound) {
            run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=s=240x320:d=6", "-f", "lavfi", "-i",
                    "sine=d=6", "-pix_fmt", "yuv420p", "-shortest", video.getPath());
        } else {
            run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=s=240x320:d=6", "-pix_fmt", "yuv420p", video.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropVideoActivity.class)
                .putExtra("selectedVideoPath", video.getPath());
        CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class, intent).setup().get();
        // The shadow player's duration matches the 6 s clip, so the marks span 0 to 6000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
        // Exact measure and layout give the bar a 400 px width, which toScreen needs. The drags
        // use y = 30, the middle of its 60 px height.
        activity.rangeSeekBar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        activity.rangeSeekBar.layout(0, 0, 400, 60);
        return activity;
    }

    /** Drags from one x to another on the range bar. */
    static void drag(RangeSeekBar bar, float from, float to) {
        // The three events share one down time and are 10 ms apart. The move passes the midpoint
        // before the up event.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 30, 0));
    }

    /**
     * Turns a fraction of the clip into an x position on the bar.
     */
    static float x(RangeSeekBar bar, double fraction) {
        return bar.toScreen(fraction);
    }

    @Test
    public void movingBothMarksAndDoneGivesSquareClipOfMarkedLength() throws Exception {
        CropVideoActivity activity = open(true);
        RangeSeekBar bar = activity.rangeSeekBar;
        // Moving the end mark from 1.0 to 0.75 of 6000 ms gives 4500.
        drag(bar, x(bar, 1.0), x(bar, 0.75));
        assertEquals(4500, activity.endMillis);
        // The start mark cannot pass the end mark.
        drag(bar, x(bar, 0.0), 390);
        assertEquals(4500, activity.startMillis);
        // Both marks sit together: a touch left of them takes the start mark back.
        drag(bar, x(bar, 0.75) - 2, x(bar, 0.25));
        assertEquals(1500, activity.startMillis);
        assertEquals("00:00:01", activity.trimStartText.getText().toString());

        // Done hides itself and shows the progress layout while the trim runs, then the preview
        // screen is opened.
        activity.doneButton.performClick();
        assertEquals(View.GONE, activity.doneButton.getVisibility());
        assertEquals(View.VISIBLE, activity.progressLayout.getVisibility());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(VideoEffectPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The trimmed clip's path is read from the static MyApplication.selectedPath, which the
        // preview screen also reads.
        String probe = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1", MyApplication.selectedPath);
        // The 240x320 source comes out as a 480x480 square.
        assertTrue(probe, probe.contains("width=480\nheight=480"));
        // -ss 00:00:01 -t 00:00:03: the marks 1.5 s and 4.5 s, in whole seconds.
        double seconds = Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertEquals(3.0, seconds, 0.2);
    }

    @Test
    public void playBeforeThePlayerIsReadyAndTheClockStopsWithTheScreen() {
        // The file at this path is never created, so the player is never prepared.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropVideoActivity.class)
                .putExtra("selectedVideoPath", new File(tmp.getRoot(), "picked.mp4").getPath());
        ActivityController<CropVideoActivity> controller = Robolectric.buildActivity(CropVideoActivity.class, intent).setup();
        CropVideoActivity activity = controller.get();
        // Pressing play before the player is ready still posts the progress updater.
        activity.playButton.performClick();
        assertTrue(activity.progressHandler.hasCallbacks(activity.progressUpdater));
        // Running the activity through pause, stop and destroy removes the updater, so it does not
        // keep running after the screen is gone.
        controller.pause().stop().destroy();
        assertFalse(activity.progressHandler.hasCallbacks(activity.progressUpdater));
    }

    @Test
    public void failingTrimShowsToastAndDoneAgain() throws Exception {
        // Without a sound track, the command's "-map 0:a" fails.
        CropVideoActivity activity = open(false);
        // A failed trim shows a toast and restores the screen: Done visible, progress hidden,
        // title back to "Trim Video".
        activity.doneButton.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please try again...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.doneButton.getVisibility());
        assertEquals(View.GONE, activity.progressLayout.getVisibility());
        assertEquals("Trim Video", activity.titleText.getText().toString());
    }
}
