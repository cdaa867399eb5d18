/*
 * Drives the effect preview screen under Robolectric with real media made by ffmpeg. setUp writes
 * a 2 s 480x480 clip with sound and makes it MyApplication.selectedPath, then builds one theme
 * folder of six PNG frames and a thumbnail under the app's themes folder. One test checks the
 * video view, the chosen theme, the frame animation and the speed sheet. Another taps other
 * themes. The last saves and inspects the output file with ffprobe. The shell helpers run and
 * waitFor come from CropVideoActivityTest.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.photo.ui.ThemeAdapter;
import app.photo.ui.VideoEffectThemeClickListener;
import storage.FileStorage;

import static com.pritatra.squreblur.activity.CropVideoActivityTest.run;
import static com.pritatra.squreblur.activity.CropVideoActivityTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class VideoEffectPreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The theme folder from setUp; tests compare its path plus "/" with the activity's selected
     * theme name.
     */
    File theme;

    /** A 2 s blurred clip as the trim screen leaves it, and one frame theme of 6 half-clear images. */
    @Before
    public void setUp() throws Exception {
        File clip = new File(tmp.getRoot(), "temp_blur.mp4");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=s=480x480:d=2", "-f", "lavfi", "-i",
                "sine=d=2", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", clip.getPath());
        // selectedPath is a static field, so the activity built in each test picks up this clip,
        // as the video path check below confirms.
        MyApplication.selectedPath = clip.getPath();
        theme = new File(FileStorage.getThemesDir(RuntimeEnvironment.getApplication()), "themeA");
        new File(theme, "image").mkdirs();
        // With -frames:v 6 and -start_number 0, ffmpeg's numbered pattern writes d0.png to d5.png
        // into the image folder.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=0xFF000080:s=120x120,format=rgba",
                "-frames:v", "6", "-start_number", "0", new File(theme, "image/d%d.png").getPath());
        // A single 48x48 frame saved as the theme's thumbnail.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=48x48", "-frames:v", "1",
                new File(theme, "thumb.png").getPath());
    }

    @Test
    public void previewPlaysClipWithFrameThemeAtChosenSpeed() throws Exception {
        VideoEffectPreviewActivity activity = Robolectric.buildActivity(VideoEffectPreviewActivity.class).setup().get();
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(MyApplication.selectedPath, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The first theme is selected at start, and its name is stored as a folder path with a
        // trailing slash.
        assertEquals(theme.getPath() + "/", activity.selectedEffect.themeName);
        // Polls until a frame is shown, advancing the main looper 100 ms at a time; waitFor also
        // sleeps and idles between checks.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return activity.previewImage.getDrawable() != null;
        });
        // An index above 0 shows that the frame animation has ticked at least once.
        assertTrue(activity.imageIndex > 0);

        // Speed: the sheet opens and pauses; choosing 3.0 s plays again at 150 ms a tick.
        activity.findViewById(R.id.ibAddDuration).performClick();
        // Lets the sheet's opening animation finish before its state is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.sheetBehavior.getState());
        assertTrue(activity.playbackController.paused);
        // SpeedSelector is an inner class, so it is made from the activity; calling onClick(null)
        // does what tapping the 3.0 row would.
        new VideoEffectSpeedClickListener(activity.new SpeedSelector(), 3.0f).onClick(null);
        // The chosen speed is stored on the app object as zoomLevel.
        assertEquals(3.0f, activity.app.zoomLevel, 0f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.sheetBehavior.getState());
        int index = activity.imageIndex;
        // 750 ms: 5 ticks of 150 ms (7 or 8 at the former 100 ms), over 6 images.
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        // 750 / 150 = 5 ticks, so from index 4 the frame is (4 + 5) % 6 = 3. Both sides are
        // reduced mod 6, so the check holds whether imageIndex wraps or keeps counting.
        assertEquals((index + 5) % 6, activity.imageIndex % 6);
    }

    @Test
    public void frameThemeWithFewImagesOrNoImageFolderIsTaken() throws Exception {
        // The helper builds extra theme folders next to this one, and the loop taps them in the
        // returned order.
        File[] themes = EkloPhotoPreviewActivityTest.fewAndBareThemes(theme);
        VideoEffectPreviewActivity activity = Robolectric.buildActivity(VideoEffectPreviewActivity.class).setup().get();
        for (File tapped : themes) {
            // Rows are found by folder path with a trailing slash in the static name list; a
            // missing path gives -1, and get then throws.
            int row = ThemeAdapter.themeNames.indexOf(tapped.getPath() + "/");
            new VideoEffectThemeClickListener(activity.themeAdapter, ThemeAdapter.themeNames.get(row), row).onClick(null);
            assertEquals(tapped.getPath() + "/", activity.selectedEffect.themeName);
        }
        // These values come from the last theme tapped: three image paths, and the custom-images
        // flag set.
        assertEquals(3, activity.imagePaths.size());
        assertTrue(activity.hasCustomImages);
    }

    @Test
    public void saveGivesPlayableMp4AndOpensShare() throws Exception {
        VideoEffectPreviewActivity activity = Robolectric.buildActivity(VideoEffectPreviewActivity.class).setup().get();
        // waitFor both polls and idles the main looper, so the started intent appears whether
        // saving finishes on the main thread or off it.
        activity.findViewById(R.id.btn_save).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), intent.getComponent().getClassName());
        String path = intent.getStringExtra(Intent.EXTRA_TEXT);
        assertNotNull(path);
        // The saved file is written under FileStorage.videoOutputDir.
        assertTrue(path.startsWith(FileStorage.videoOutputDir.getPath()));
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "default=nw=1", path);
        // With default=nw=1, ffprobe prints one key=value per line, width before height, so the
        // newline between them is expected.
        assertTrue(probe, probe.contains("width=480\nheight=480"));
        assertTrue(probe, probe.contains("codec_type=audio"));
        // (?s) lets .* span lines, so the regex keeps only the number after "duration=".
        double seconds = Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertEquals(2.0, seconds, 0.3);
        // The whole file decodes.
        run("ffmpeg", "-v", "error", "-i", path, "-f", "null", "-");
        // After starting the share screen, the preview finishes itself.
        assertTrue(activity.isFinishing());
    }
}
