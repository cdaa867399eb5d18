/*
 * Checks the theme store end to end under Robolectric with native graphics. Home copies the
 * bundled theme archives into the themes folder, the store lists the ones still packed, and a tap
 * unpacks one for the preview. waitFor comes from StartAppScreenActivityTest, and the static
 * MyApplication fields isSaving and currentTheme carry the result from one screen to the next.
 */
package com.theme.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bramerel.animation.effect.video.apps.activity.StartAppScreenActivityTest.waitFor;

import android.content.Intent;
import android.widget.ListView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.EkloPhotoPreviewActivity;
import com.bramerel.animation.effect.video.apps.activity.StartAppScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import app.photo.ui.EkloThemeAdapter;
import storage.FileStorage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Theme_StoreActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storeUnpacksChosenThemeForThePreview() throws Exception {
        // Every media source reports 3000 ms, so any player a screen creates can be prepared
        // without registering each path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The media folder is set before the provider is registered, and the home screen is
        // started after both.
        System.setProperty("mediastore.dir", tmp.newFolder("media").getPath());
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        // Home copies the bundled archives out and unpacks theme8 only.
        StartAppScreenActivity home = Robolectric.buildActivity(StartAppScreenActivity.class).setup().get();
        StartAppScreenActivity.copyThemeAssets(home);
        File themes = FileStorage.getThemesDir(home);

        Theme_StoreActivity store = Robolectric.buildActivity(Theme_StoreActivity.class).setup().get();
        ListView list = store.findViewById(R.id.themeStoreList);
        // Two packed themes are listed, theme10 first and theme9 second.
        assertEquals(2, list.getCount());
        assertEquals("theme10", list.getItemAtPosition(0));
        assertEquals("theme9", list.getItemAtPosition(1));
        // Cleared first, so the check further down shows that the tap set it.
        MyApplication.isSaving = false;
        // Position 1 is theme9.
        list.performItemClick(null, 1, 1);
        waitFor(store::isFinishing);
        // The unpacked theme becomes the current one, as an absolute path with a trailing slash.
        assertEquals(new File(themes, "theme9").getAbsolutePath() + "/", MyApplication.currentTheme);
        assertTrue(MyApplication.isSaving);
        // Unpacking leaves 8 images in the image folder and deletes the archive.
        assertEquals(8, new File(themes, "theme9/image").list().length);
        assertTrue(!new File(themes, "theme9.zip").exists());

        // The preview's frame list now offers it, and the store no longer lists it.
        Intent intent = new Intent(home, EkloPhotoPreviewActivity.class).putExtra("strIMagePath", new File(themes, "theme8/thumb.png").getPath());
        // Building the preview fills the static EkloThemeAdapter.themePaths list, which now
        // includes theme9.
        Robolectric.buildActivity(EkloPhotoPreviewActivity.class, intent).setup();
        assertTrue(EkloThemeAdapter.themePaths.contains(new File(themes, "theme9").getAbsolutePath() + "/"));
        // A fresh store lists only the theme that is still packed.
        ListView again = Robolectric.buildActivity(Theme_StoreActivity.class).setup().get().findViewById(R.id.themeStoreList);
        assertEquals(1, again.getCount());
    }
}
