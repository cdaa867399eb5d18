/*
 * Lists the video themes found on disk for VideoEffectPreviewActivity, with a store tile first.
 * The constructor rebuilds the static themeNames list from the themes directory, keeping each
 * subfolder that contains a thumb.png file. Binding loads each thumbnail with Glide and checks the
 * box of the theme the activity currently has selected. Each row gets a
 * VideoEffectThemeClickListener, which reads this list, changes the activity's selection and uses
 * selectedPosition to refresh the old and new rows.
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
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.VideoEffectPreviewActivity;

import java.io.File;
import java.util.ArrayList;

import storage.FileStorage;

public final class ThemeAdapter extends RecyclerView.Adapter {
    /**
     * Static and rebuilt by every constructor call, so the last adapter created decides what all
     * instances show.
     */
    public static ArrayList<String> themeNames;
    /**
     * Starts at 1 because index 0 is the store tile, so the first theme folder begins as the
     * selected row.
     */
    public int selectedPosition = 1;
    public final VideoEffectPreviewActivity activity;
    public final MyApplication application;
    public final LayoutInflater inflater;

    public ThemeAdapter(VideoEffectPreviewActivity activity) {
        this.activity = activity;
        this.application = MyApplication.instance;
        this.inflater = LayoutInflater.from(activity);
        Glide.with(activity);


        // The first entry is the tile that opens the theme store
        themeNames = new ArrayList<>();
        themeNames.add("store");
        String dirPath = FileStorage.getThemesDir(activity).getAbsolutePath();
        File projDir = new File(dirPath);
        // The themes folder is created if it is absent, before its contents are listed.
        if (!projDir.exists()) {
            projDir.mkdir();
        }
        Log.d("Files", "Path: " + dirPath);
        File directory = new File(dirPath);
        File[] files = directory.listFiles();
        // With two theme folders, each holding a thumb.png, the list ends up as store plus those
        // two folder paths, each with a trailing slash.
        for (int i = 0; i < files.length; i++) {
            File dirThumbs = new File(files[i].getAbsolutePath().toString() + "/thumb.png");
            // Folders without a thumb.png file are skipped, so only themes with a thumbnail
            // appear.
            if (dirThumbs.isFile()) {
                // The trailing slash lets onBindViewHolder append thumb.png directly to form the
                // file path.
                themeNames.add(files[i].getAbsolutePath().toString() + "/");
            }
            Log.d("Files", "Size: " + files[i].getAbsolutePath().toString() + "/");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeHolder holder2 = (ThemeHolder) holder;
        String themeName = themeNames.get(position);
        holder2.thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(this.application)
                .load(themeName + "thumb.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(holder2.thumbImage);
        // For the store tile, this second Glide load into the same ImageView replaces the earlier
        // request. As a result, the store drawable is what shows.
        if (position == 0) {
            RequestManager requestManager = Glide.with(this.application);
            Integer storeIcon = R.drawable.themestoreeffect;
            requestManager.asDrawable()
                    .load(storeIcon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(holder2.thumbImage);
        }
        // Compared by reference with ==, the same test VideoEffectThemeClickListener uses when choosing the
        // selection.
        boolean isSelected = themeName == this.activity.selectedEffect.themeName;
        holder2.checkBox.setChecked(isSelected);
        // Each row's listener gets the name and position bound here. It compares the name with the
        // activity's current selection before acting.
        holder2.clickArea.setOnClickListener(new VideoEffectThemeClickListener(this, themeName, position));
    }

    @Override
    public final int getItemCount() {
        return themeNames.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.theme_effect_items, parent, false);
        return new ThemeHolder(view);
    }

    /**
     * Finds the checkbox, thumbnail and tap area by id once per inflated row.
     */
    public final class ThemeHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final ImageView thumbImage;
        public final View clickArea;
        public final View rootView;

        public ThemeHolder(View rootView) {
            super(rootView);
            this.checkBox = (CheckBox) rootView.findViewById(R.id.cbSelect);
            this.thumbImage = (ImageView) rootView.findViewById(R.id.ivThumb);
            this.clickArea = rootView.findViewById(R.id.clickableView);
            this.rootView = rootView;
        }
    }
}
