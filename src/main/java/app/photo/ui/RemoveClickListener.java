/*
 * Click handler for the remove button on SelectedPhotoListAdapter rows. It deletes the photo at
 * the captured position from the shared selection, notifies the adapter's optional change
 * listener, then rebinds the whole list.
 */
package app.photo.ui;

import android.view.View;

import com.bramerel.animation.effect.video.apps.MyApplication;

import model.ImageItem;

public final class RemoveClickListener implements View.OnClickListener{
    public final SelectedPhotoListAdapter adapter;
    public final int position;
    public RemoveClickListener(SelectedPhotoListAdapter adapter, int position, ImageItem photo) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        SelectedPhotoListAdapter adapter = this.adapter;
        MyApplication myApplication = adapter.application;
        // Caps maxImages at one less than the removed position, and never below zero. Removing
        // position 4 with maxImages 10 leaves 3; removing position 0 or 1 leaves 0.
        myApplication.maxImages = Math.min(myApplication.maxImages, Math.max(0, this.position - 1));
        MyApplication.ready = true;
        adapter.application.removeImageAt(this.position);
        DataChangeListener<Object> dataChangeListener = adapter.changeListener;
        if (dataChangeListener != null) {
            dataChangeListener.onChanged();
        }
        // A full refresh is needed because every later row's stored position has shifted down by
        // one.
        adapter.notifyDataSetChanged();
    }
}
