/*
 * Grid adapter over the photos held in MyApplication's shared selectedImages list, used by
 * MultiPhotoSelectionActivity. Each bound row loads its thumbnail with Glide and gets a
 * RemovePhotoListener, which edits that shared list and then calls back into this adapter. Because
 * of this, the row count and view types are read from the list on every call. While
 * showPlaceholders is false, the rows after the last photo get view type 1 and are kept invisible.
 */
package app.photo.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.MultiPhotoSelectionActivity;

import model.ImageItem;

public final class PhotoSelectionAdapter extends RecyclerView.Adapter {
    public final MultiPhotoSelectionActivity activity;
    public final MyApplication application;
    public final LayoutInflater inflater;
    public final RequestManager glide;
    public DataChangeListener<Object> changeListener;
    /**
     * Starts false, so the trailing empty slots are present until a caller sets it.
     */
    public boolean showPlaceholders = false;

    public PhotoSelectionAdapter(MultiPhotoSelectionActivity activity) {
        MultiPhotoSelectionActivity activity2 = activity;
        this.activity = activity2;
        this.application = MyApplication.instance;
        this.inflater = LayoutInflater.from(activity2);
        this.glide = Glide.with(activity2);
    }

    @Override
    public final int getItemCount() {
        // Unless the flag is set, 20 empty slots follow the selected photos
        return this.showPlaceholders ? this.application.selectedImages.size() : this.application.selectedImages.size() + 20;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 1 marks a padding slot. With 5 photos and the flag off, the count is 25, so
        // positions 5 to 24 are type 1 and positions 0 to 4 are type 0.
        return this.showPlaceholders ? 0 : (position >= this.application.selectedImages.size() ? 1 : 0);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoSelectionHolder holder2 = (PhotoSelectionHolder) holder;
        if (this.getItemViewType(position) == 1) {
            // INVISIBLE rather than GONE keeps the slot's space in the grid.
            holder2.rootView.setVisibility(View.INVISIBLE);
        } else {
            holder2.rootView.setVisibility(View.VISIBLE);
            // Falls back to an empty ImageItem when the position is past the end of the list, so
            // this get is never called out of range.
            ImageItem photo = this.application.selectedImages.size() <= position ? new ImageItem() : this.application.selectedImages.get(position);
            String path = photo.path;
            this.glide.load(path).into(holder2.thumbImage);
            // The remove button is hidden only while the minimum rule is on and
            // three or fewer photos remain.
            holder2.removeButton.setVisibility(this.application.selectedImages.size() > 3 || !this.activity.minImagesRequired ? View.VISIBLE : View.GONE);
            // The listener removes by the position captured here. The whole adapter must therefore
            // be rebound after each removal, so that later rows carry their shifted positions.
            holder2.removeButton.setOnClickListener(new RemovePhotoListener(this, photo, position));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.store_grid_selected_item, parent, false);
        PhotoSelectionHolder holder = new PhotoSelectionHolder(view);
        if (this.getItemViewType(viewType) == 1) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    /**
     * Holds the row's views, looked up once by id when the holder is created.
     */
    public final class PhotoSelectionHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final View clickArea;
        public final ImageView thumbImage;
        public final ImageView removeButton;

        public PhotoSelectionHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.thumbImage = (ImageView) rootView.findViewById(R.id.ivThumb);
            this.removeButton = (ImageView) rootView.findViewById(R.id.ivRemove);
            this.clickArea = rootView.findViewById(R.id.clickableView);
        }
    }
}
