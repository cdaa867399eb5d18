/*
 * Tests MultiPhotoPreviewActivity with three solid-colour photos and an unpacked frame theme named
 * hearts, all made with ffmpeg. setUp fills the app's selectedImages and builds the screen. It
 * then runs the render service that the screen starts by hand, waiting for
 * MultiPhotoSaveService.isCompleted; the rendered frame paths end up in app.recentPaths, which the
 * preview plays. The tests switch transition, frame and seconds, reorder the photos, go back, and
 * save. They read the results from app fields, list rows, and ffprobe or ffmpeg output.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.service.MultiPhotoSaveService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

import app.photo.ui.MultiPhotoThemeAdapter;
import model.ImageItem;
import storage.FileStorage;
import theme.AssetPreparer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiPhotoPreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MyApplication app;
    private MultiPhotoPreviewActivity activity;
    private ActivityController<MultiPhotoPreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = MyApplication.instance;
        System.setProperty("mediastore.dir", tmp.newFolder("media").getPath());
        // The property is set before the provider is registered, so the test media store works
        // inside the temporary media folder.
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        // Any MediaPlayer source reports 3000 ms, so the screen's player can prepare without
        // decoding audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        String[] colors = {"red", "green", "blue"};
        for (String color : colors) {
            File photo = new File(tmp.getRoot(), color + ".jpg");
            // Photos are made and selected in the order red, green, blue; the strip test relies on
            // red coming first.
            ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=320x240", "-frames:v", "1", photo.getPath());
            ImageItem item = new ImageItem();
            item.path = photo.getPath();
            app.selectedImages.add(item);
        }
        // A frame theme as the store unpacks it: thumb.png and image/d0.png ... d5.png.
        File frames = new File(FileStorage.getThemesDir(app), "hearts/image");
        // Creating the image folder also creates hearts, where thumb.png is written next.
        frames.mkdirs();
        ffmpeg("-f", "lavfi", "-i", "color=c=yellow:s=48x48", "-frames:v", "1", new File(frames.getParentFile(), "thumb.png").getPath());
        for (int i = 0; i < 6; i++) {
            ffmpeg("-f", "lavfi", "-i", "color=c=0x3366CC:s=480x480", "-frames:v", "1", new File(frames, "d" + i + ".png").getPath());
        }
        controller = Robolectric.buildActivity(MultiPhotoPreviewActivity.class).setup();
        activity = controller.get();
        // Robolectric only records the service intent the screen starts on setup, so runService
        // builds and runs the service itself.
        runService(shadowOf(app).getNextStartedService());
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Only the first output line is returned. Because standard error is merged in, an error
        // line would be returned in place of the expected value.
        String out = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertEquals(0, process.waitFor());
        return out;
    }

    private static void ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        // Every ffmpeg call gets the same four leading arguments: overwrite without asking and
        // print errors only.
        System.arraycopy(new String[]{"ffmpeg", "-y", "-loglevel", "error"}, 0, command, 0, 4);
        System.arraycopy(args, 0, command, 4, args.length);
        run(command);
    }

    /** Runs the started render the way the system would, and waits for it to finish. */
    private void runService(Intent intent) throws Exception {
        assertNotNull(intent);
        assertEquals(MultiPhotoSaveService.class.getName(), intent.getComponent().getClassName());
        // Runs create and then one start with flags 0 and start id 1, as the system would for a
        // first start.
        Robolectric.buildService(MultiPhotoSaveService.class, intent).create().startCommand(0, 1);
        waitFor(() -> MultiPhotoSaveService.isCompleted, 60);
    }

    private void waitFor(java.util.function.BooleanSupplier done, int seconds) throws Exception {
        // seconds * 1000L is computed as a long, so large limits cannot overflow an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Advancing the looper 100 ms per round lets timed posts, such as preview ticks, run
            // while the render threads work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void clickRow(RecyclerView list, int position, int viewId) {
        // Rows are bound only after a layout pass, so the list is laid out before the view holder
        // is looked up.
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOut(RecyclerView list) {
        // A fixed width of 2000 and a height of at most 600 give the list a real size, so
        // findViewHolderForAdapterPosition finds bound rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 2000, list.getMeasuredHeight());
    }

    /** The centre colour of the photo strip's thumbnail at the position, once it is loaded. */
    private int stripColour(int position) throws Exception {
        layOut(activity.selectedList);
        ImageView thumb = activity.selectedList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivThumb);
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable, 30);
        Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // Reads the middle pixel; for example, a 100x80 bitmap gives (50, 40).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void previewPlaysTheFramesTheServiceRenders() throws Exception {
        // 3 photos: 2 pairs of 30 frames each, written to the theme's own folder.
        assertEquals(60, app.recentPaths.size());
        // The render for the starting theme, Shine, is written under the base directory's Shine
        // folder.
        assertTrue(app.recentPaths.get(0).startsWith(new File(FileStorage.getBaseDir(app), "Shine").getPath()));
        // A playPosition above 10 shows the preview has advanced past ten frames, with a bitmap on
        // screen.
        waitFor(() -> activity.playPosition > 10 && activity.previewImage.getDrawable() instanceof BitmapDrawable, 30);
        // The seek bar spans the 60 rendered frames.
        assertEquals(60, activity.seekBar.getMax());
        assertEquals(View.GONE, activity.loaderView.getVisibility());
    }

    @Test
    public void switchingThemeFrameAndSecondsChangesThePreview() throws Exception {
        // Theme rows follow AssetPreparer's order, so the Fade row is found by its ordinal.
        clickRow(activity.themeList, AssetPreparer.Fade.ordinal(), R.id.clickableView);
        assertEquals(AssetPreparer.Fade, app.transitionType);
        assertEquals("Fade", app.loadTheme());
        // Choosing a transition starts the render service again, naming the theme in the
        // selected_theme extra.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals("Fade", restart.getStringExtra("selected_theme"));
        runService(restart);
        // The new render writes its frames under a Fade folder.
        assertTrue(app.recentPaths.get(0).contains("/Fade/"));

        // Frame row 2 is the unpacked theme: its images play over the photos.
        clickRow(activity.frameList, 2, R.id.clickableView);
        assertTrue(activity.hasImageSlides);
        assertTrue(app.frameFolder.endsWith("hearts/"));
        waitFor(() -> activity.frameImage.getDrawable() instanceof BitmapDrawable, 30);

        clickRow(activity.durationList, 4, android.R.id.text1);
        // Duration row 4 means 3.0 seconds per step, stored both in the app's zoomLevel and in the
        // screen.
        assertEquals(3.0f, app.zoomLevel, 0f);
        assertEquals(3.0f, activity.secondsPerStep, 0f);
    }

    @Test
    public void frameThemeWithFewImagesOrNoImageFolderIsTaken() throws Exception {
        File[] themes = EkloPhotoPreviewActivityTest.fewAndBareThemes(new File(FileStorage.getThemesDir(app), "hearts"));
        // Reloading the themes picks up the few and bare folders just created, so they get rows.
        activity.frameAdapter.loadThemes();
        for (File tapped : themes) {
            clickRow(activity.frameList, MultiPhotoThemeAdapter.themePaths.indexOf(tapped.getPath() + "/"), R.id.clickableView);
            assertEquals(tapped.getPath() + "/", app.frameFolder);
        }
        assertTrue(activity.hasImageSlides);
        // After the last tap, on few, the screen holds few's 3 frame images.
        assertEquals(3, activity.imagePaths.size());

        // The same theme chosen in the store reaches the preview when it comes back to the front.
        activity.hasImageSlides = false;
        MyApplication.currentTheme = themes[0].getPath() + "/";
        MyApplication.isSaving = true;
        // Coming back to the front with isSaving set makes the screen take
        // MyApplication.currentTheme as its frame theme.
        controller.pause().stop().restart().start().resume();
        assertTrue(activity.hasImageSlides);
    }

    @Test
    public void photoStripFollowsTheRearrangedOrder() throws Exception {
        // Before rearranging, the red photo is first in the strip.
        assertTrue(Color.red(stripColour(0)) > 200);
        activity.findViewById(R.id.ibEditMode).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        ReArrangeActivity rearrange = Robolectric.buildActivity(ReArrangeActivity.class, order).setup().get();
        RecyclerView list = rearrange.selectedList;
        layOut(list);
        // The red photo dragged onto the green one's place.
        ReArrangeActivity.ReorderCallback drag = rearrange.new ReorderCallback();
        // Moving the holder at 0 onto 1 and then clearing the view finishes the drag, as the touch
        // helper would.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, list.findViewHolderForAdapterPosition(1));
        rearrange.findViewById(R.id.btn_done).performClick();
        // The rearrange screen's result code is passed back with no data, so the preview refreshes
        // its strip from the shared selection.
        shadowOf(activity).receiveResult(order, shadowOf(rearrange).getResultCode(), null);

        int first = stripColour(0), second = stripColour(1);
        // After the swap, green is first and red second.
        assertTrue(Integer.toHexString(first), Color.green(first) > 100 && Color.red(first) < 100);
        assertTrue(Integer.toHexString(second), Color.red(second) > 200);
    }

    @Test
    public void goBackStopsTheRenderAndReopensTheSelection() throws Exception {
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent selection = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiPhotoSelectionActivity.class.getName(), selection.getComponent().getClassName());
        assertTrue(selection.getBooleanExtra("extra_from_preview", false));
        assertTrue(activity.isFinishing());
        // Going back clears the rendered frame paths.
        assertTrue(app.recentPaths.isEmpty());
        // The stop flag is up: a render started now writes nothing and never completes.
        Robolectric.buildService(MultiPhotoSaveService.class, new Intent().putExtra("selected_theme", "Shine")).create().startCommand(0, 2);
        // One second gives the service's work time to run, so the checks below would see any
        // frames it wrote.
        Thread.sleep(1000);
        assertTrue(app.recentPaths.isEmpty());
        assertFalse(MultiPhotoSaveService.isCompleted);
    }

    @Test
    public void saveMakesAnMp4WithSoundAndOpensTheShareScreen() throws Exception {
        // Waiting for a prepared track with a positive duration makes sure the save has audio to
        // add.
        waitFor(() -> app.videoCallback != null && app.videoCallback.duration > 0, 30);
        // A list left by an interrupted render, naming frames that are gone.
        java.nio.file.Files.write(new File(FileStorage.getTempDir(app), "video.txt").toPath(), "file '/gone/d0.jpg'\n".getBytes());
        activity.findViewById(R.id.btn_save).performClick();
        Intent[] share = new Intent[1];
        // The lambda stores the intent in the one-slot array, because a lambda cannot assign a
        // local variable; encoding may take up to 120 s.
        waitFor(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null, 120);
        assertEquals(VideoShareActivity.class.getName(), share[0].getComponent().getClassName());
        File video = new File(share[0].getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(FileStorage.videoOutputDir, video.getParentFile());
        // 3 photos at 2 s each: the save screen cuts it at 2 * 3 - 1 = 5 s.
        float seconds = Float.parseFloat(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath()));
        assertEquals(5.0f, seconds, 0.3f);
        // With only audio streams selected, ffprobe prints "audio" as its first line.
        assertEquals("audio", run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video.getPath()));

        // My creations lists it first; tapping it opens the share screen with it.
        VideoCreationActivity creations = Robolectric.buildActivity(VideoCreationActivity.class).setup().get();
        // Draining the looper lets the creations list load and bind its rows.
        shadowOf(Looper.getMainLooper()).idle();
        creations.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 opens the share screen with the video just saved.
        assertEquals(video.getPath(), shadowOf(creations).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savedVideoCarriesTheTrackTheMusicScreenHandsBack() throws Exception {
        waitFor(() -> app.videoCallback != null && app.videoCallback.duration > 0, 30);
        // A 3 kHz trimmed track, set the way SaveAudioThread hands it back (raw/music is far lower).
        File trimmed = new File(tmp.getRoot(), "trimmed.mp3");
        // A two-second 3000 Hz sine tone.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=3000:duration=2", trimmed.getPath());
        model.AudioMetadata meta = new model.AudioMetadata();
        meta.path = trimmed.getPath();
        meta.duration = 2000;
        app.setVideoCallback(meta);
        activity.playbackController.reset();
        // Request code 101 with result -1, which is Activity.RESULT_OK, as the music screen
        // returns.
        activity.onActivityResult(101, -1, null);
        // Back from the music screen once more: still one tick of 100 ms at a time.
        activity.onActivityResult(101, -1, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second at 100 ms per tick gives about 10 positions; a doubled timer would give about
        // 20 and fail the check.
        assertEquals(10.0, activity.playPosition, 2.0);
        activity.findViewById(R.id.btn_save).performClick();
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null, 120);
        File video = new File(share[0].getStringExtra(Intent.EXTRA_TEXT));
        // The 2000 Hz high-pass filter removes most lower sound, so volumedetect's mean stays high
        // only if the 3 kHz track is in the video.
        Process p = new ProcessBuilder("ffmpeg", "-i", video.getPath(), "-af", "highpass=f=2000,volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The regex keeps only the mean_volume number; for example "mean_volume: -20.5 dB" gives
        // -20.5.
        float meanVolume = Float.parseFloat(out.replaceAll("(?s).*mean_volume: (-?[0-9.]+) dB.*", "$1"));
        assertTrue("no 3 kHz sound: " + meanVolume, meanVolume > -35.0f);
    }
}
