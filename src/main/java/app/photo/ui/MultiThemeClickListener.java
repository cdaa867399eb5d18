/*
 * Handles a tap on a row of MultiPhotoThemeAdapter, and a tap on the entry already selected does
 * nothing. "store" opens the theme store if the device is online and shows a toast otherwise; it
 * changes no selection. "none" turns slides off and clears the frame image. A folder theme
 * rebuilds activity.imagePaths from its image subfolder and loads one of them through a
 * FrameBitmapTarget. After either of these, the entry is stored in app.frameFolder, the old and
 * new rows are rebound, selectedPosition is updated and the frames directory is emptied.
 */
package app.photo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.bramerel.animation.effect.video.apps.activity.MultiPhotoPreviewActivity;
import com.theme.store.activity.Theme_StoreActivity;

import java.io.File;
import java.util.ArrayList;

import ralletia.NetworkApp;
import storage.FileStorage;
import util.FolderPaths;

public final class MultiThemeClickListener implements View.OnClickListener {

    public final int position;
    public final MultiPhotoThemeAdapter adapter;
    public final String themeName;

    @Override
    public final void onClick(View view) {
        MultiPhotoThemeAdapter adapter = this.adapter;
        MultiPhotoPreviewActivity activity = adapter.activity;
        String frameFolder = activity.app.frameFolder;
        String str = this.themeName;
        // Strings are compared by reference, which matches because themeName and frameFolder both
        // come from themePaths entries.
        if (str != frameFolder) {
            if (str == "store") {
                if (NetworkApp.isOnline(activity.getApplicationContext())) {
                    // The store entry never becomes selected. Online or offline, frameFolder and
                    // selectedPosition are left as they were.
                    activity.startActivity(new Intent(activity, Theme_StoreActivity.class));
                } else {
                    Toast.makeText(
                                    activity.getApplicationContext(), "Please Check Your Internet Connection !!!", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                if (str == "none") {
                    activity.hasImageSlides = Boolean.FALSE;
                    activity.frameImage.setImageDrawable(null);
                } else {
                    String path = FolderPaths.join(str, "image");
                    activity.imagePaths = new ArrayList<>();
                    // Only the count of files is used: 12 files give paths d0.png to d11.png,
                    // whatever the real names are.
                    File[] listFiles = new File(path).listFiles();
                    // An absent or empty image folder leaves imagePaths empty and hasImageSlides
                    // as it was, while frameFolder below still changes.
                    if (listFiles != null && listFiles.length != 0) {
                        for (int i = 0; i < listFiles.length; i++) {
                            activity.imagePaths.add(path + "/d" + i + ".png");
                        }
                        // The first image loaded into the preview is imagePaths index 5 (d5.png), or
                        // the last one when the theme has fewer than six.
                        RequestBuilder<Bitmap> builder =
                                activity.frameGlide
                                        .asBitmap()
                                        .load(
                                                Uri.fromFile(new File(
                                                        activity.imagePaths
                                                                .get(Math.min(5, listFiles.length - 1))
                                                                .toString())))
                                        .signature(new ObjectKey(System.currentTimeMillis()))
                                        .diskCacheStrategy(DiskCacheStrategy.DATA);
                        // The request above is keyed with the current time, so Glide does not
                        // reuse an earlier cached copy of that path.
                        MultiPhotoPreviewActivity.FrameBitmapTarget frameTarget = activity.new FrameBitmapTarget();
                        builder.into(frameTarget);
                        // Slide stepping begins again at index 0.
                        activity.imageIndex = 0;
                        activity.hasImageSlides = true;
                    }
                }
                activity.app.frameFolder = str;
            }
            // Example: moving from "none" at row 1 to a theme at row 4 rebinds rows 1 and 4 and
            // sets selectedPosition to 4.
            if (str != "store") {
                adapter.notifyItemChanged(adapter.selectedPosition);
                int newPosition = this.position;
                adapter.notifyItemChanged(newPosition);
                adapter.selectedPosition = newPosition;
                // Clears the frames made under the previous theme.
                FileStorage.clearDirectory(FileStorage.getFramesDir(adapter.activity));
            }
        }
    }

    public MultiThemeClickListener(MultiPhotoThemeAdapter adapter, String themeName, int position) {
        this.adapter = adapter;
        this.themeName = themeName;
        this.position = position;
    }
}
