/*
 * Adapter with exactly one row per photo in MyApplication's shared selectedImages list, with no
 * padding slots. Each row loads its thumbnail through Glide and sets a number label. Its remove
 * button is wired to a PositionClickListener built from this adapter, the row position and the
 * photo. The list is read on every call, so edits made by that listener appear as soon as the
 * adapter is notified.
 */
package app.photo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bramerel.animation.effect.video.apps.MyApplication;

import model.ImageItem;

public final class SelectedPhotoAdapter extends RecyclerView.Adapter {
    /**
     * Read from the application singleton when the adapter is built, so MyApplication.instance
     * must already be set by then.
     */
    public final MyApplication application = MyApplication.instance;
    public final LayoutInflater inflater;
    public final RequestManager glide;
    /**
     * Optional; it stays null unless a caller assigns it.
     */
    public DataChangeListener<Object> changeListener;

    public SelectedPhotoAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.glide = Glide.with(context);
    }

    @Override
    public final int getItemCount() {
        return this.application.selectedImages.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectedPhotoHolder holder2 = (SelectedPhotoHolder) holder;
        holder2.rootView.setVisibility(View.VISIBLE);
        // Guards against a position past the end of the list by binding an empty ImageItem instead
        // of calling get.
        ImageItem photo = this.application.selectedImages.size() <= position ? new ImageItem() : this.application.selectedImages.get(position);
        String path = photo.path;
        this.glide.load(path).into(holder2.thumbImage);
        // Removing is not offered while only two photos are left
        holder2.removeButton.setVisibility(getItemCount() <= 2 ? View.GONE : View.VISIBLE);
        // The label is the position plus one, so the first row reads 1. The holder constructor
        // makes this label invisible.
        holder2.numberText.setText(String.valueOf(position + 1));
        holder2.removeButton.setOnClickListener(new PositionClickListener(this, position, photo));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.store_grid_selected_item, parent, false);
        SelectedPhotoHolder holder = new SelectedPhotoHolder(view);
        // Every row is made visible here, since this adapter has no padding slots.
        view.setVisibility(View.VISIBLE);
        return holder;
    }

    /**
     * Finds the row's views by id once. It hides the number label from the start.
     */
    public final class SelectedPhotoHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView numberText;
        public final ImageView thumbImage;
        public final ImageView removeButton;

        public SelectedPhotoHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.numberText = (TextView) rootView.findViewById(R.id.textNumber);
            this.numberText.setVisibility(View.INVISIBLE);
            this.thumbImage = (ImageView) rootView.findViewById(R.id.ivThumb);
            this.removeButton = (ImageView) rootView.findViewById(R.id.ivRemove);
        }
    }
}
