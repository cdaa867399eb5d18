/*
 * Lists every AssetPreparer constant, in declaration order, as a video transition theme for
 * MultiPhotoPreviewActivity. Each row shows the constant's thumbnail resource and its displayName.
 * Its checkbox is on only for the constant held in app.transitionType. Taps go to
 * VideoThemeClickListener, which swaps that field and restarts the preview; the list itself does
 * not change after construction.
 */
package app.photo.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.MultiPhotoPreviewActivity;

import java.util.ArrayList;
import java.util.Arrays;

import theme.AssetPreparer;

public final class VideoThemeAdapter extends RecyclerView.Adapter {

    public final LayoutInflater inflater;
    public final MyApplication app;
    /**
     * Copied into an ArrayList so positions map straight to constants: position 0 is the first
     * declared constant.
     */
    public final ArrayList<AssetPreparer> themes;
    public final MultiPhotoPreviewActivity activity;

    public final class VideoThemeViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final CheckBox checkBox;
        public final ImageView imageView;
        public final TextView textView;
        public final View clickView;

        public VideoThemeViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cbSelect);
            imageView = view.findViewById(R.id.ivThumb);
            textView = view.findViewById(R.id.tvThemeName);
            clickView = view.findViewById(R.id.clickableView);
            this.view = view;
        }
    }

    public VideoThemeAdapter(MultiPhotoPreviewActivity activity) {
        this.activity = activity;
        themes = new ArrayList<>(Arrays.asList(AssetPreparer.values()));
        app = MyApplication.instance;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return new VideoThemeViewHolder(inflater.inflate(R.layout.video_theme_effect_items, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        VideoThemeViewHolder holder = (VideoThemeViewHolder) h;

        AssetPreparer themeType = themes.get(position);

        MyApplication app = this.app;
        RequestManager manager = Glide.with(app);
        // getThumbnailRes gives a drawable resource id, which Glide loads like any other source.
        Integer drawableResourceId = themeType.getThumbnailRes();
        manager.asDrawable()
                .load(drawableResourceId)
                .into(holder.imageView);

        TextView textView = holder.textView;
        textView.setText(themeType.displayName);

        boolean equals;
        // Enum constants are singletons, so == checks exactly one row.
        if (themeType == app.transitionType) {
            equals = true;
        } else {
            equals = false;
        }
        holder.checkBox.setChecked(equals);

        // Only the position is passed, and the listener looks the theme up again in themes.
        VideoThemeClickListener clickListener = new VideoThemeClickListener(this, position);
        holder.clickView.setOnClickListener(clickListener);
    }

    @Override
    public final int getItemCount() {
        return themes.size();
    }
}
