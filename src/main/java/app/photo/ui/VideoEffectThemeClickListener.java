/*
 * Reacts to a tap on a ThemeAdapter row. The store tile opens the theme store when online and
 * shows a toast otherwise. Any other tile becomes the activity's selected theme. For a theme
 * folder, it fills the activity's imagePaths list and starts a Glide bitmap load for the preview.
 * Finally it refreshes the previously and newly selected rows and passes the frames directory to
 * FileStorage.clearDirectory.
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
import com.theme.store.activity.Theme_StoreActivity;

import java.io.File;
import java.util.ArrayList;

import ralletia.NetworkApp;
import storage.FileStorage;
import util.FolderPaths;

public final class VideoEffectThemeClickListener implements View.OnClickListener {
    public final ThemeAdapter adapter;
    public final String themeName;
    public final int position;

    public VideoEffectThemeClickListener(ThemeAdapter adapter, String themeName, int position) {
        this.adapter = adapter;
        this.themeName = themeName;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Tapping the theme that is already selected does nothing.
        if (this.themeName != this.adapter.activity.selectedEffect.themeName) {
            // The literal "store" here and the one ThemeAdapter adds are the same interned String.
            // This reference test therefore matches the store tile.
            if (this.themeName == "store") {
                if (NetworkApp.isOnline(this.adapter.activity.getApplicationContext())) {
                    this.adapter.activity.startActivity(new Intent(this.adapter.activity, Theme_StoreActivity.class));
                } else {
                    Toast.makeText(this.adapter.activity.getApplicationContext(), "Please Check Your Internet Connection !!!", Toast.LENGTH_SHORT).show();
                }

            } else {
                if (this.themeName == "none") {
                    this.adapter.activity.hasCustomImages = Boolean.FALSE;
                    this.adapter.activity.previewImage.setImageDrawable(null);
                } else {

                    // Frame images are expected in an "image" subfolder of the theme folder.
                    String imagePath = FolderPaths.join(this.themeName, "image");
                    this.adapter.activity.imagePaths = new ArrayList<>();
                    File dir = new File(imagePath);
                    File[] files = dir.listFiles();
                    if (files != null && files.length != 0) {
                        for (int i = 0; i < files.length; i++) {
                            // Paths are built from the file count, not from the names listed.
                            // Three files give d0.png, d1.png and d2.png under that folder.
                            this.adapter.activity.imagePaths.add(imagePath + "/d" + i + ".png");
                        }
                        RequestBuilder<Bitmap> builder = this.adapter.activity.requestManager.asBitmap()
                                .load(Uri.fromFile(new File((String) this.adapter.activity.imagePaths.get(Math.min(5, files.length - 1)))))
                                .signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.DATA);
                        builder.into(this.adapter.activity.new ThemeImageListener());
                        this.adapter.activity.imageIndex = 0;

                        this.adapter.activity.hasCustomImages = Boolean.TRUE;
                    }
                }
                // Stored by reference, which is what both reference comparisons test against.
                this.adapter.activity.selectedEffect.themeName = this.themeName;

            }
            if (this.themeName != "store") {
                // The old selectedPosition is notified before it is overwritten, so the row that
                // lost its check is also rebound.
                this.adapter.notifyItemChanged(this.adapter.selectedPosition);
                this.adapter.notifyItemChanged(position);
                this.adapter.selectedPosition = this.position;
                FileStorage.clearDirectory(FileStorage.getFramesDir(this.adapter.activity));
            }
        }
    }

}
