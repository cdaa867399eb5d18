/*
 * Background thread that makes sure the folder named folderName exists under FileStorage's base
 * directory and then empties it, so the file work stays off the UI thread.
 */
package app.photo.ui;

import com.bramerel.animation.effect.video.apps.activity.MultiPhotoPreviewActivity;

import java.io.File;

import storage.FileStorage;

public final class ThemeDirectoryThread extends Thread {

    public final String folderName;

    public final VideoThemeAdapter adapter;

    @Override
    public final void run() {
        MultiPhotoPreviewActivity activity = this.adapter.activity;
        File tempDir = FileStorage.rootDir;
        // VideoThemeClickListener passes the name of a theme constant as folderName.
        File file = new File(FileStorage.getBaseDir(activity), this.folderName);
        // mkdirs also creates missing parents; a folder that already exists is kept and only
        // emptied.
        if (!file.exists()) {
            file.mkdirs();
        }
        FileStorage.clearDirectory(file);
    }

    public ThemeDirectoryThread(VideoThemeAdapter adapter, String folderName) {
        super();
        this.adapter = adapter;
        this.folderName = folderName;
    }
}
