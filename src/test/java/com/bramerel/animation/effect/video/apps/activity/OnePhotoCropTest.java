/*
 * Drives the home screen's single-photo tile end to end under Robolectric with native graphics, so
 * real bitmaps are decoded and cropped. setUp makes an 800x600 two-colour PNG with ffmpeg and
 * points the media provider at the temporary folder so the photo gets a MediaStore row. It then
 * creates a theme8 thumbnail, builds home and taps the tile to capture its pick intent. Each test
 * answers that pick through home's shadow, runs the uCrop screen that home starts, and feeds
 * uCrop's result back, then checks which screen opens next.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import mediastore.MediaStoreProvider;
import storage.FileStorage;

/** Home's single-photo tile: pick, crop with uCrop's screen, then the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnePhotoCropTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File picked;
    StartAppScreenActivity home;
    Intent pick;
    /** The picked photo as the gallery answers with it: its MediaStore row. */
    Uri pickedUri;

    @Before
    public void setUp() throws Exception {
        // An 800x600 photo: blue left half, red right half.
        picked = new File(tmp.getRoot(), "picked.png");
        EkloPhotoPreviewActivityTest.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=blue:s=400x600[a];color=c=red:s=400x600[b];[a][b]hstack", "-frames:v", "1", picked.getPath());
        // The property is set before the provider is registered and queried, so the lookup below
        // runs against the folder that holds picked.png.
        System.setProperty("mediastore.dir", tmp.getRoot().getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Looking the row up by its _data path checks that the provider indexed the new file;
        // moveToFirst fails setup if it did not, and the row id becomes the content Uri that the
        // gallery would return.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{picked.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            pickedUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        }
        File theme8 = new File(FileStorage.getThemesDir(RuntimeEnvironment.getApplication()), "theme8");
        // ffmpeg does not create missing folders, so theme8 has to exist before the thumbnail is
        // written into it.
        theme8.mkdirs();
        EkloPhotoPreviewActivityTest.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=48x48",
                "-frames:v", "1", new File(theme8, "thumb.png").getPath());
        home = Robolectric.buildActivity(StartAppScreenActivity.class).setup().get();
        home.findViewById(R.id.lin_SinglePhoto).performClick();
        pick = shadowOf(home).getNextStartedActivity();
        // The pick intent is kept because receiveResult matches each answer to home's request by
        // this intent.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
    }

    @Test
    public void cropReturnsCentredSquareAndOpensPreview() {
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickedUri));
        Intent cropIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), cropIntent.getComponent().getClassName());

        // Building uCrop from the exact intent that home started lets the real crop screen run on
        // the picked photo.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        crop.cropButton.performClick();
        ShadowActivity shadowCrop = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadowCrop.getResultCode());
        // uCrop's recorded result code and data go back to home as if the crop screen had
        // returned.
        shadowOf(home).receiveResult(cropIntent, Activity.RESULT_OK, shadowCrop.getResultIntent());

        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(EkloPhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap out = BitmapFactory.decodeFile(preview.getStringExtra("strIMagePath"));
        // Worked example: the centre square covers x=100..700 of the 800-wide source, blue up to
        // x=400 and red after it. Scaled to 480 (a factor of 0.8), the seam lands at x=240, so
        // output x=40 maps to source x=150 (blue) and x=440 maps to x=650 (red).
        assertEquals(480, out.getWidth());
        assertEquals(480, out.getHeight());
        // The centre 600x600 square keeps both halves: blue on the left, red on the right.
        assertTrue(Integer.toHexString(out.getPixel(40, 240)), (out.getPixel(40, 240) & 0xFF) > 200);
        // Pixels are ARGB ints, so the check above masks the low byte (blue) and this one shifts
        // by 16 to read red; each failure message is the pixel in hex.
        assertTrue(Integer.toHexString(out.getPixel(440, 240)), ((out.getPixel(440, 240) >> 16) & 0xFF) > 200);
    }

    @Test
    public void cancelledPickOrCropOpensNothing() {
        // A cancelled pick with no data must not start anything, not even the crop screen.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickedUri));
        Intent cropIntent = shadowOf(home).getNextStartedActivity();
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        // Backing out of uCrop finishes it with RESULT_CANCELED, and home must ignore that result
        // as well.
        crop.onBackPressed();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        shadowOf(home).receiveResult(cropIntent, Activity.RESULT_CANCELED, shadowOf(crop).getResultIntent());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
