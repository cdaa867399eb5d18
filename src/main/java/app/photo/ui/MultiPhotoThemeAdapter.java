/*
 * Lists the themes for the multi-photo preview. Index 0 is "store", index 1 is "none", and each
 * later entry is a themes-directory subfolder that holds thumb.png, kept as its absolute path with
 * a trailing slash. The constructor builds this list, and loadThemes rebuilds the folder part in
 * place. Rows show a fixed image at indices 0 and 1 and the folder's thumb.png elsewhere. Each
 * row's checkbox is on when its String is the same object as app.frameFolder.
 * MultiThemeClickListener handles taps and keeps selectedPosition on the last selected row.
 */
package app.photo.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.MultiPhotoPreviewActivity;

import java.io.File;
import java.util.ArrayList;

import storage.FileStorage;

public final class MultiPhotoThemeAdapter extends RecyclerView.Adapter {

    /**
     * Static, so it is shared by all instances and rebuilt by each constructor;
     * MultiThemeClickListener gets its themeName values from here.
     */
    public static ArrayList<String> themePaths;
    public final LayoutInflater inflater;
    /**
     * Starts at 1, the "none" row; the click listener rebinds this row when the selection moves
     * away.
     */
    public int selectedPosition;
    public final MultiPhotoPreviewActivity activity;
    public final MyApplication app;

    public final class MultiPhotoThemeViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final CheckBox checkBox;
        public final ImageView imageView;
        public final View clickView;

        public MultiPhotoThemeViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cbSelect);
            imageView = view.findViewById(R.id.ivThumb);
            clickView = view.findViewById(R.id.clickableView);
            this.view = view;
        }
    }

    public MultiPhotoThemeAdapter(MultiPhotoPreviewActivity activity) {
        this.activity = activity;
        selectedPosition = 1;
        app = MyApplication.instance;
        inflater = LayoutInflater.from(activity);
        Glide.with(activity);
        themePaths = new ArrayList<>();
        // These two sentinels must stay at indices 0 and 1. Binding picks their icons by position,
        // and loadThemes keeps exactly the first two entries.
        themePaths.add("store");
        themePaths.add("none");
        String path =
                FileStorage.getThemesDir(activity)
                        .getAbsolutePath()
                        .toString();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        Log.d("Files", "Path: " + path);

        File f = new File(path);

        // Folder order is whatever File.listFiles returns, which is not sorted.
        File[] mediaFiles = f.listFiles();
        for (int i = 0; i < mediaFiles.length; i++) {
            File fx = new File(mediaFiles[i].getAbsolutePath().toString() + "/thumb.png");
            // For a folder "/x/themes/rose" the entry becomes "/x/themes/rose/", so binding can
            // add "thumb.png" with no separator.
            if (fx.isFile()) {
                themePaths.add(mediaFiles[i].getAbsolutePath().toString() + "/");
            }
            Log.d("Files", "Size: " + mediaFiles[i].getAbsolutePath().toString() + "/");
        }
    }

    /**
     * Reads the theme folders again, so that themes unpacked since (by the store) are listed too.
     */
    public final void loadThemes() {
        // With 5 entries, subList(2, 5).clear() removes the three folder themes and leaves store
        // and none.
        themePaths.subList(2, themePaths.size()).clear();
        File[] folders = FileStorage.getThemesDir(activity).listFiles();
        // listFiles returns null when the directory is missing or unreadable, and the list then
        // holds only the two sentinels.
        if (folders != null) {
            for (File folder : folders) {
                // Same rule as the constructor: only folders with a thumb.png file are themes.
                if (new File(folder, "thumb.png").isFile()) {
                    themePaths.add(folder.getAbsolutePath() + "/");
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return new MultiPhotoThemeViewHolder(inflater.inflate(R.layout.theme_effect_items, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        MultiPhotoThemeViewHolder holder = (MultiPhotoThemeViewHolder) h;

        String str = (String) themePaths.get(position);

        ImageView imageView = holder.imageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        MyApplication app = this.app;

        Glide.with(app)
                .load(str + "thumb.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView);
        // At indices 0 and 1 the folder-path load is started first and is then replaced by the
        // fixed icon loaded into the same view.
        if (position == 0) {
            Glide.with(app).asDrawable()
                    .load(R.drawable.themestoreeffect)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(imageView);
        }
        if (position == 1) {
            Glide.with(app).asDrawable()
                    .load(R.drawable.nothemeicon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(imageView);
        }

        // Here app.frameFolder holds the chosen theme path, or "none", and the row is checked
        // when it matches.
        holder.checkBox.setChecked(str == activity.app.frameFolder);
        // A fresh listener for each bind, carrying this row's String and position.
        MultiThemeClickListener clickListener = new MultiThemeClickListener(this, str, position);
        holder.clickView.setOnClickListener(clickListener);
    }

    @Override
    public final int getItemCount() {
        return themePaths.size();
    }
}
