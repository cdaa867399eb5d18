/*
 * Lists photo themes for the single-photo preview screen. Index 0 is a "store" entry. After it
 * comes one entry for each subfolder of the themes directory that contains a thumb.png, kept as
 * its absolute path plus a trailing slash. Rows show that thumb.png, or a fixed store image at
 * index 0, and a checkbox that is on when the row's String is the same object as app.frameFolder.
 * EkloThemeClickListener handles taps, sets frameFolder and moves selectedPosition, the row last
 * marked as selected.
 */
package app.photo.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.EkloPhotoPreviewActivity;

import java.io.File;
import java.util.ArrayList;

import storage.FileStorage;

public final class EkloThemeAdapter extends RecyclerView.Adapter {

    /**
     * Starts at 1, the first folder theme after the store entry; the click listener rebinds this
     * row before moving it.
     */
    public int selectedPosition;
    public final EkloPhotoPreviewActivity activity;
    public final MyApplication app;
    public final LayoutInflater inflater;
    /**
     * Static, so each construction replaces the list for all instances. Its strings are the ones
     * that frameFolder is compared against.
     */
    public static ArrayList<String> themePaths;

    public final class EkloThemeViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final CheckBox checkBox;
        public final ImageView imageView;
        public final View clickView;

        public EkloThemeViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cbSelect);
            imageView = view.findViewById(R.id.ivThumb);
            clickView = view.findViewById(R.id.clickableView);
            this.view = view;
        }
    }

    public EkloThemeAdapter(EkloPhotoPreviewActivity activity) {
        this.activity = activity;
        selectedPosition = 1;
        app = MyApplication.instance;
        inflater = LayoutInflater.from(activity);
        Glide.with(activity);
        themePaths = new ArrayList<>();
        // Sentinel that the click listener recognises by reference; both sides use the same
        // interned literal.
        themePaths.add("store");
        String path =
                FileStorage.getThemesDir(activity)
                        .getAbsolutePath()
                        .toString();
        File file = new File(path);
        // Creates the themes directory when it is absent, so that it can be listed below.
        if (!file.exists()) {
            file.mkdir();
        }
        Log.d("Files", "Path: " + path);

        File f = new File(path);

        // File.listFiles gives no fixed order, so the theme order follows what the file system
        // returns.
        File[] mediaFiles = f.listFiles();
        for (int i = 0; i < mediaFiles.length; i++) {
            File fx = new File(mediaFiles[i].getAbsolutePath().toString() + "/thumb.png");
            // Only folders that hold thumb.png count as themes. For a folder "/x/themes/rose" the
            // entry is "/x/themes/rose/", so binding can append "thumb.png" directly.
            if (fx.isFile()) {
                themePaths.add(mediaFiles[i].getAbsolutePath().toString() + "/");
            }
            Log.d("Files", "Size: " + mediaFiles[i].getAbsolutePath().toString() + "/");
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EkloThemeViewHolder(inflater.inflate(R.layout.theme_effect_items, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        EkloThemeViewHolder holder = (EkloThemeViewHolder) h;

        String themePath = (String) themePaths.get(position);

        ImageView imageView = holder.imageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        MyApplication app = this.app;

        Glide.with(app)
                .load(themePath + "thumb.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView);
        // At index 0 a load of "store/thumb.png" is started first. This request into the same
        // ImageView then replaces it with the store image, because Glide cancels the earlier
        // request on that view.
        if (position == 0) {
            Glide.with(app).asDrawable()
                    .load(R.drawable.themestoreeffect)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(imageView);
        }
        boolean selected;

        // Here app.frameFolder holds the chosen theme path, and the row is checked when its path
        // matches.
        if ((String) themePath == (String) activity.app.frameFolder) {
            selected = true;
        } else {
            selected = false;
        }
        // The == test matches because EkloThemeClickListener copies its String straight from
        // themePaths into frameFolder.
        holder.checkBox.setChecked(selected);
        // Each bind makes a fresh listener that carries this row's path and position.
        EkloThemeClickListener clickListener = new EkloThemeClickListener(this, themePath, position);
        holder.clickView.setOnClickListener(clickListener);
    }

    @Override
    public final int getItemCount() {
        return themePaths.size();
    }
}
