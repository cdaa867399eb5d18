package theme;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;

import java.io.File;

import storage.FileStorage;

/**
 * The transition themes of the slideshow; Shine is the default. Each renders its images into its
 * own folder under FileStorage's base folder, named by its name.
 */
public enum AssetPreparer {
    Shine("Shine", R.drawable.transition_shine),
    Fade("Fade", R.drawable.transition_fade),
    Slide("Slide", R.drawable.transition_slide),
    Zoom("Zoom", R.drawable.transition_zoom);

    public final String displayName;
    private final int thumbnailRes;

    AssetPreparer(String displayName, int thumbnailRes) {
        this.displayName = displayName;
        this.thumbnailRes = thumbnailRes;
    }

    public int getThumbnailRes() {
        return thumbnailRes;
    }

    /** Makes the theme's folder ready for its rendered images. */
    public void prepare() {
        new File(FileStorage.getBaseDir(MyApplication.instance), toString()).mkdirs();
    }
}
