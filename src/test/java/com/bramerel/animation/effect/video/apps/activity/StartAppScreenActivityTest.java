/*
 * Drives the home screen's tiles with a media provider rooted in a fresh temporary folder and
 * media made by ffmpeg, under native graphics so bitmaps decode. Each test taps a tile and reads
 * the intents home starts through its shadow. Pick requests are answered with receiveResult, and
 * for the crop step uCrop itself is run and its result passed back. Work that finishes off the
 * main thread is awaited with waitFor, which polls a condition while idling the main looper.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.birthday.photo.annimation.video.maker.editor.song.PrivacyPolicyActivity;
import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.pritatra.squreblur.activity.CropVideoActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import storage.FileStorage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppScreenActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File media;
    StartAppScreenActivity home;

    /**
     * Gives up after 60 seconds. Each round idles the main looper so posted results run, then
     * sleeps 20 ms so background threads can move on. The condition is checked before the first
     * idle, so a condition that is already true returns at once.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void ffmpeg(String... args) throws Exception {
        // -nostdin keeps ffmpeg from reading the test's input and -y overwrites existing files;
        // the exit code must be 0, and inheritIO sends ffmpeg's errors to the test output.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    @Before
    public void setUp() throws Exception {
        media = tmp.newFolder("media");
        System.setProperty("mediastore.dir", media.getPath());
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        home = Robolectric.buildActivity(StartAppScreenActivity.class).setup().get();
    }

    /**
     * Clicks, runs what the click posted, then pops the next started activity, which is null if
     * nothing was started.
     */
    Intent tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void photoTileUnpacksBundledThemesFirst() throws Exception {
        File themes = FileStorage.getThemesDir(home);
        home.findViewById(R.id.lin_multiplepic).performClick();
        // A dialog shows while the bundled themes unpack, and the selection screen opens only
        // after that.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(MultiPhotoSelectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // theme8 is unpacked (its archive gone); the others stay packed for the store.
        assertTrue(new File(themes, "theme8/thumb.png").isFile() && new File(themes, "theme8/image/d5.png").isFile());
        assertTrue(!new File(themes, "theme8.zip").exists() && new File(themes, "theme9.zip").isFile());
    }

    @Test
    public void singlePhotoTilePicksCropsAndOpensPreview() throws Exception {
        new File(FileStorage.getThemesDir(home), "theme8").mkdirs();
        new File(FileStorage.getThemesDir(home), "theme8/thumb.png").createNewFile();
        File photo = new File(media, "photo.jpg");
        // A 640x360 red frame serves as the picked photo, and it is answered with a file Uri
        // rather than a MediaStore row.
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=640x360", "-frames:v", "1", photo.getPath());
        home.findViewById(R.id.lin_SinglePhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The pick targets the external images collection itself.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent cropIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        crop.cropButton.performClick();
        // uCrop's own recorded code and data are passed to home unchanged.
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(EkloPhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The crop output is CropImage.jpg in the cache dir, and that path is what the preview
        // receives.
        assertEquals(new File(home.getCacheDir(), "CropImage.jpg").getPath(), preview.getStringExtra("strIMagePath"));
    }

    @Test
    public void videoTileCopiesPickedVideoAndOpensCrop() throws Exception {
        // A one-second 160x120 clip with a sine audio track; -shortest ends the file at the
        // shorter stream. The space in the name matters for the copy check below.
        ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=160x120:d=1", "-f", "lavfi", "-i", "sine=d=1", "-shortest", new File(media, "My Clip.mp4").getPath());
        home.findViewById(R.id.CreateLoveVideoEffect).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The pick asks for any video type.
        assertEquals("video/*", pick.intent.getType());
        // Drops the next started activity, so the waitFor below passes only on an activity started
        // after the result.
        shadowOf(home).getNextStartedActivity();
        // The folder holds one video, so the first row is that video, and its id builds the
        // content Uri that a picker would return.
        Cursor row = home.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null);
        row.moveToFirst();
        Uri picked = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        row.close();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The copy finishes asynchronously, so the test polls until the crop screen has been
        // started.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropVideoActivity.class.getName(), crop.getComponent().getClassName());
        File copy = new File(crop.getStringExtra("selectedVideoPath"));
        // The copy goes into the app's video dir with the space removed from its name, and it has
        // the same length as the source.
        assertEquals(new File(FileStorage.getVideoDir(home), "MyClip.mp4"), copy);
        assertEquals(new File(media, "My Clip.mp4").length(), copy.length());

        // A picked video that the provider has no row for: nothing is copied, so no trim screen.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 999)));
        // The failure toast also arrives asynchronously, so it is polled for too.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please try again...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void otherTilesBackAndPrivacyPolicy() throws Exception {
        assertEquals(VideoCreationActivity.class.getName(), tap(R.id.MyCreationVideoView).getComponent().getClassName());
        Intent share = tap(R.id.shareapp);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with this app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));
        home.findViewById(R.id.rateApp).performClick();
        // The rate tile shows a dialog and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back asks whether to exit; the negative button closes the dialog and keeps home open.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to Exit ?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) exit).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!exit.isShowing() && !home.isFinishing());

        Intent policyIntent = tap(R.id.PrivacyPolicyGo);
        // The privacy tile finishes home while it opens the policy screen.
        assertTrue(home.isFinishing());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, policyIntent).setup().get();
        String page = policy.getString(R.string.privacy_policy_page);
        // The page name comes from a string resource and loads from the assets; the open call
        // below fails the test if that asset is missing.
        assertEquals("file:///android_asset/" + page, shadowOf(policy.webView).getLastLoadedUrl());
        policy.getAssets().open(page).close();
        // Back from the policy starts home again and finishes the policy screen.
        policy.onBackPressed();
        assertEquals(StartAppScreenActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());
    }
}
