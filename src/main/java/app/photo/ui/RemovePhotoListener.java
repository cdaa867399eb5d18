/*
 * Handles a tap on a remove button in PhotoSelectionAdapter by deleting the photo at the position
 * captured at bind time. When the activity's minImagesRequired flag is on, it also caps maxImages.
 * In that mode it shows a warning toast once three or fewer photos remain. Afterwards the
 * adapter's change listener, if any, is told, and the whole grid is rebound.
 */
package app.photo.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Toast;

import com.bramerel.animation.effect.video.apps.MyApplication;

import model.ImageItem;

public final class RemovePhotoListener implements View.OnClickListener {
    public final PhotoSelectionAdapter adapter;
    public final int position;
    public final ImageItem photo;

    public RemovePhotoListener(PhotoSelectionAdapter adapter, ImageItem photo, int position) {
        this.adapter = adapter;
        this.photo = photo;
        this.position = position;
    }

    @Override
    @SuppressLint("ShowToast")
    public final void onClick(View view) {
        PhotoSelectionAdapter photoAdapter = this.adapter;
        photoAdapter.application.selectedImages.indexOf(this.photo);
        if (photoAdapter.activity.minImagesRequired) {
            MyApplication myApplication2 = photoAdapter.application;
            // Same cap as in the list removal handler: removing position 2 with maxImages 8 gives
            // min(8, 1) = 1.
            myApplication2.maxImages = Math.min(myApplication2.maxImages, Math.max(0, this.position - 1));
        }
        photoAdapter.application.removeImageAt(this.position);
        DataChangeListener<Object> dataChangeListener = photoAdapter.changeListener;
        if (dataChangeListener != null) {
            dataChangeListener.onChanged();
        }
        // Tested after the removal, so going from 4 photos down to 3 already shows the toast.
        boolean shouldShowToast = photoAdapter.application.selectedImages.size() <= 3 && photoAdapter.activity.minImagesRequired;
        if (shouldShowToast) {
            Toast.makeText(photoAdapter.activity,"At least 3 images require \nif you want to remove this images than add more images." , Toast.LENGTH_LONG).show();
        }
        // Rebinding every row refreshes the captured positions. It also re-evaluates whether each
        // remove button is shown for the new count.
        photoAdapter.notifyDataSetChanged();
    }
}
