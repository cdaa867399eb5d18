/*
 * Runs FileStorage under Robolectric against the application's external files folder. One test
 * checks that every working folder is a distinct, existing directory directly under that folder.
 * Others check that cleanUp deletes temp, mp3, transition-frame and rendered-frame files but keeps
 * themes, music and saved videos, that resetStorage deletes only transition frames, and how
 * formatTime renders milliseconds.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * createNewFile returns false if the file already exists, so a leftover from an earlier test
     * fails here rather than passing silently.
     */
    private static File touch(File dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void foldersLiveUnderTheAppsExternalFilesFolder() {
        File base = context.getExternalFilesDir(null);
        // MyApplication.onCreate set the root, so saved videos are listed from one folder.
        assertEquals(base.getAbsolutePath(), FileStorage.rootDir.getAbsolutePath());
        assertEquals(base, FileStorage.videoOutputDir.getParentFile());
        // Eight folders; each must be a directory whose parent is the base folder.
        File[] dirs = {FileStorage.getThemesDir(context), FileStorage.getFramesDir(context), FileStorage.getBaseDir(context),
                FileStorage.getTempDir(context), FileStorage.mp3Dir(context), FileStorage.getMusicDir(context),
                FileStorage.getVideoDir(context), FileStorage.videoOutputDir};
        for (int i = 0; i < dirs.length; i++) {
            assertTrue(dirs[i].isDirectory());
            assertEquals(base, dirs[i].getParentFile());
            // Compares each folder with every earlier one, so all pairs are checked once and no
            // two getters share a path.
            for (int j = 0; j < i; j++) {
                assertFalse(dirs[i].equals(dirs[j]));
            }
        }
    }

    @Test
    public void cleanUpDropsWorkFilesAndKeepsThemesMusicAndVideos() throws Exception {
        File list = touch(FileStorage.getTempDir(context), "video.txt");
        File audio = touch(FileStorage.mp3Dir(context), "audio.mp3");
        // Transition frames sit in a per-transition subfolder of the base dir; cleanUp must remove
        // that subfolder itself, not just its files (checked below via getParentFile).
        File frame = touch(new File(FileStorage.getBaseDir(context), "Shine"), "img_0.jpg");
        File rendered = touch(FileStorage.getFramesDir(context), "d0.png");
        File theme = touch(new File(FileStorage.getThemesDir(context), "theme8"), "thumb.png");
        File track = touch(FileStorage.getMusicDir(context), "track1.mp3");
        File video = touch(FileStorage.videoOutputDir, "made.mp4");

        FileStorage.cleanUp(context);

        assertFalse(list.exists() || audio.exists() || frame.exists() || frame.getParentFile().exists() || rendered.exists());
        // The temp folder is emptied but still exists afterwards.
        assertTrue(FileStorage.getTempDir(context).isDirectory());
        assertTrue(theme.exists() && track.exists() && video.exists());
    }

    @Test
    public void themeChangeDropsOnlyTransitionImages() throws Exception {
        File frame = touch(new File(FileStorage.getBaseDir(context), "Fade"), "img_0.jpg");
        File list = touch(FileStorage.getTempDir(context), "audio.txt");

        // Unlike cleanUp, resetStorage leaves the temp lists in place.
        FileStorage.resetStorage(context);

        assertFalse(frame.exists());
        assertTrue(list.exists());
    }

    @Test
    public void formatTimeIsMinutesAndSeconds() {
        // Milliseconds are truncated to whole seconds: 999 → 0 s. 125000 → 125 s → 2 min 5 s.
        // 3661000 → 3661 s → 61 min 1 s, so minutes do not wrap into hours.
        assertEquals("00:00", FileStorage.formatTime(999));
        assertEquals("02:05", FileStorage.formatTime(125000));
        assertEquals("61:01", FileStorage.formatTime(3661000));
    }
}
