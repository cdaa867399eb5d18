/*
 * Handles a tap on an album row: stores the album name as the application's current bucket, tells
 * the adapter's listener, then redraws every row.
 */
package app.photo.ui;

import android.view.View;

import model.ImageItem;

public final class AlbumClickListener implements View.OnClickListener {

    public final AlbumListAdapter adapter;
    public final String albumName;

    @Override
    public final void onClick(View view) {
        AlbumListAdapter adapter = this.adapter;
        adapter.app.firstBucketId = albumName;
        DataChangeListener<Object> listener = adapter.listener;
        if (listener != null) {
            listener.onChanged();
        }
        // A full refresh is needed because two rows change: the old album loses its check and the
        // new one gains it.
        adapter.notifyDataSetChanged();
    }

    public AlbumClickListener(AlbumListAdapter adapter, String albumName, ImageItem item) {
        this.adapter = adapter;
        this.albumName = albumName;
    }
}
