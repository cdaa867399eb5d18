/*
 * Handles removal of one entry from SelectedPhotoAdapter by position. It caps app.maxImages at the
 * position before it, marks MyApplication ready and removes the image through the application. It
 * then notifies the adapter's change listener and redraws the whole list.
 */
package app.photo.ui;

import android.view.View;

import com.bramerel.animation.effect.video.apps.MyApplication;

import model.ImageItem;

public final class PositionClickListener implements View.OnClickListener {

    public final int position;
    public final SelectedPhotoAdapter adapter;

    @Override
    public final void onClick(View view) {
        SelectedPhotoAdapter adapter1 = this.adapter;
        MyApplication app1 = adapter1.application;
        // Example: maxImages 10 and position 4 give min(10, 3) = 3, while position 0 or 1 gives 0,
        // because max keeps the value from going negative.
        app1.maxImages = Math.min(app1.maxImages, Math.max(0, this.position - 1));
        MyApplication.ready = true;
        MyApplication app2 = adapter1.application;
        app2.removeImageAt(this.position);
        DataChangeListener<Object> listener = adapter1.changeListener;
        if (listener != null) {
            listener.onChanged();
        }
        // Full refresh, because every row after the removed one moves up one position.
        adapter1.notifyDataSetChanged();
    }

    public PositionClickListener(SelectedPhotoAdapter adapter, int position, ImageItem item) {
        this.adapter = adapter;
        this.position = position;
    }
}
