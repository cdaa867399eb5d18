/*
 * Runs EkloPhotoPreviewActivity with native graphics against a photo and frame themes made by
 * ffmpeg in the app's themes directory. setUp writes a blue 480x480 photo and theme8, which has
 * six bordered frames and a thumb. open starts the screen with the photo path as the strIMagePath
 * extra. The tests poll with waitFor until frames animate, a tapped theme is taken, or saving
 * opens the share screen, then check videos with ffprobe and one decoded frame. fewAndBareThemes
 * is also used by the multi-photo preview test.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.photo.ui.EkloThemeAdapter;
import app.photo.ui.EkloThemeClickListener;
import storage.FileStorage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EkloPhotoPreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File photo, theme;

    static void run(String... cmd) throws Exception {
        // inheritIO sends the tool's output to the test log; a nonzero exit code fails the test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // The 90-second limit covers the video encode. idleFor advances the looper clock by 50 ms
        // so timed posts such as frame ticks run, and the sleep lets worker threads progress.
        long end = System.currentTimeMillis() + 90000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A 480x480 blue photo as the crop leaves it, and theme8: 6 frames, clear inside a red border. */
    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        photo = new File(tmp.getRoot(), "CropImage.jpg");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=0x3366CC:s=480x480", "-frames:v", "1", photo.getPath());
        // The first test expects the screen to take this folder, with a trailing slash, as its
        // frame folder.
        theme = new File(FileStorage.getThemesDir(RuntimeEnvironment.getApplication()), "theme8");
        new File(theme, "image").mkdirs();
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=black@0.0:s=400x400,format=rgba,pad=480:480:40:40:color=red",
                "-frames:v", "6", "-start_number", "0", new File(theme, "image/d%d.png").getPath());
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=48x48", "-frames:v", "1", new File(theme, "thumb.png").getPath());
    }

    EkloPhotoPreviewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EkloPhotoPreviewActivity.class)
                .putExtra("strIMagePath", photo.getPath());
        return Robolectric.buildActivity(EkloPhotoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void previewPlaysFrameThemeOverPhoto() throws Exception {
        EkloPhotoPreviewActivity activity = open();
        assertEquals(photo.getPath(), activity.app.selectedEffect);
        // Frame folders are compared with a trailing slash, the form the screen stores.
        assertEquals(theme.getPath() + "/", activity.app.frameFolder);
        assertEquals(6, activity.framePaths.size());
        // frameIndex reaching 2 shows the frame timer has ticked at least twice after both images
        // were shown.
        waitFor(() -> activity.photoImage.getDrawable() != null && activity.frameImage.getDrawable() != null
                && activity.frameIndex >= 2);
    }

    /**
     * Beside the theme, "few" with 3 frames and "bare" with no image folder, each with the theme's
     * thumb. Returns them in the order to tap: either may be selected at the start, where a tap
     * does nothing.
     */
    static File[] fewAndBareThemes(File theme) throws Exception {
        File few = new File(theme.getParentFile(), "few"), bare = new File(theme.getParentFile(), "bare");
        new File(few, "image").mkdirs();
        bare.mkdirs();
        // Three 120x120 red frames, d0 to d2, give few a frame count different from theme8's six.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=120x120", "-frames:v", "3", "-start_number", "0", new File(few, "image/d%d.png").getPath());
        java.nio.file.Files.copy(new File(theme, "thumb.png").toPath(), new File(few, "thumb.png").toPath());
        java.nio.file.Files.copy(new File(theme, "thumb.png").toPath(), new File(bare, "thumb.png").toPath());
        // Ending on few leaves the 3-frame theme selected, which is what callers check last.
        return new File[]{few, bare, few};
    }

    @Test
    public void frameThemeWithFewImagesOrNoImageFolderIsTaken() throws Exception {
        File[] themes = fewAndBareThemes(theme);
        EkloPhotoPreviewActivity activity = open();
        for (File tapped : themes) {
            // The adapter's paths end with a slash, so the row is looked up by the path plus "/".
            int row = EkloThemeAdapter.themePaths.indexOf(tapped.getPath() + "/");
            // The listener is built as the adapter would build it and invoked directly with a null
            // view.
            new EkloThemeClickListener(activity.themeAdapter, EkloThemeAdapter.themePaths.get(row), row).onClick(null);
            assertEquals(tapped.getPath() + "/", activity.app.frameFolder);
        }
        assertEquals(3, activity.framePaths.size());
        // Passing through bare, which has no image folder, still ends with few's 3 frames loaded
        // and frameReady set.
        assertTrue(activity.frameReady);
    }

    @Test
    public void saveWithoutATrackMakesASilentVideo() throws Exception {
        EkloPhotoPreviewActivity activity = open();
        // The callback appears once the track is prepared; it is cleared only after that, so the
        // screen cannot set it again.
        waitFor(() -> MyApplication.instance.videoCallback != null);
        // As when the track could not be prepared.
        MyApplication.instance.setVideoCallback(null);
        activity.findViewById(R.id.btn_save).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String video = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video).start();
        // With no track, ffprobe lists a single stream, so the whole output is "video".
        assertEquals("video", new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void speedChoiceChangesFrameTick() throws Exception {
        EkloPhotoPreviewActivity activity = open();
        View fast = null;
        for (int i = 0; i < activity.speedList.getChildCount(); i++) {
            TextView label = activity.speedList.getChildAt(i).findViewById(android.R.id.text1);
            if (label.getText().toString().equals("1.0x")) {
                fast = label;
            }
        }
        // The 1.0x row is found by its label text.
        fast.performClick();
        assertEquals(1.0f, activity.speed, 0f);
        // The chosen speed is also stored in the app's zoomLevel field.
        assertEquals(1.0f, MyApplication.instance.zoomLevel, 0f);
        // One frame per 50 ms now, where 2.0 took 100 ms.
        int before = activity.frameIndex;
        // 55 ms covers one 50 ms tick but not two, so the index moves by exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(55));
        assertEquals(before + 1, activity.frameIndex);
    }

    @Test
    public void saveMakesVideoWithFrameOverPhotoAndOpensShare() throws Exception {
        EkloPhotoPreviewActivity activity = open();
        waitFor(() -> MyApplication.instance.videoCallback != null);
        // A list left by an interrupted save, naming a photo that is gone.
        java.nio.file.Files.write(new File(FileStorage.getTempDir(activity), "video.txt").toPath(), "file '/gone/photo.jpg'\n".getBytes());
        activity.findViewById(R.id.btn_save).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getStringExtra(Intent.EXTRA_TEXT));
        // The video must be written to FileStorage.videoOutputDir and must not be empty.
        assertTrue(video.getParentFile().equals(FileStorage.videoOutputDir) && video.length() > 0);
        assertTrue(activity.isFinishing());

        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", video.getPath()).start();
        String out = new String(probe.getInputStream().readAllBytes());
        assertTrue(out, out.contains("video") && out.contains("audio"));
        // 5 steps of the default 2.0 s.
        assertEquals(10.0, Double.parseDouble(out.trim().split("\\s+")[2]), 0.5);

        // Decodes one frame at 5 s as raw rgb24 to standard output, three bytes per pixel in row
        // order.
        Process frame = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "5", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = frame.getInputStream().readAllBytes();
        // Offsets for a 480-pixel-wide frame: pixel (10, 10) is at 3 * (10 * 480 + 10) = 14430, in
        // the red border, and pixel (240, 240) at 3 * (240 * 480 + 240) = 346320, inside the clear
        // area.
        int border = 3 * (10 * 480 + 10), centre = 3 * (240 * 480 + 240);
        assertTrue("frame border red", (rgb[border] & 255) > 200 && (rgb[border + 2] & 255) < 60);
        // The photo colour 0x3366CC has strong blue and little red, so the centre shows the photo
        // through the frame.
        assertTrue("photo blue inside", (rgb[centre + 2] & 255) > 170 && (rgb[centre] & 255) < 90);
    }
}
