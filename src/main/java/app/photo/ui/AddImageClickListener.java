/*
 * Handles a tap on one photo tile in the folder grid. When the tile's ImageView holds a drawable,
 * the photo is appended to the application-wide selectedImages list and its pick count rises by
 * one. Only that tile is then rebound, so its count label refreshes, and the adapter's optional
 * listener is told about the change. A tile with no drawable gets a toast, and nothing else
 * changes.
 */
package app.photo.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.bramerel.animation.effect.video.apps.MyApplication;

import java.util.ArrayList;

import model.ImageItem;

public final class AddImageClickListener implements View.OnClickListener {

    public final PhotoFolderAdapter.PhotoFolderViewHolder holder;
    public final ImageItem item;
    public final int position;
    public final PhotoFolderAdapter adapter;

    @Override
    public final void onClick(View view) {
        Drawable drawable = this.holder.imageView.getDrawable();
        PhotoFolderAdapter adapter = this.adapter;
        // A null drawable means the thumbnail never loaded, and that is treated as an unreadable
        // image.
        if (drawable == null) {
            Toast.makeText(adapter.app, "Image currpted or not support.", Toast.LENGTH_LONG).show();
            return;
        }
        MyApplication app = adapter.app;
        ArrayList<ImageItem> selectedImages = app.selectedImages;
        ImageItem item = this.item;
        // Nothing stops repeats: tapping the same photo twice adds it twice and leaves count at 2.
        selectedImages.add(item);
        item.count++;
        adapter.notifyItemChanged(this.position);
        DataChangeListener<Object> listener = adapter.listener;
        if (listener != null) {
            listener.onChanged();
        }
    }

    public AddImageClickListener(PhotoFolderAdapter adapter, PhotoFolderAdapter.PhotoFolderViewHolder holder, ImageItem item, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.position = position;
    }
}
