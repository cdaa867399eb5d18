package app.photo.ui;

import android.view.View;

import model.ImageItem;

/**
 * Selects one image bucket. It stores the bucket name, fires the listener, then redraws every row
 * so only the new bucket's checkbox stays checked.
 */
public final class ThemeClickListener implements View.OnClickListener {

    public final ThemeListAdapter adapter;
    public final String themeName;

    @Override
    public final void onClick(View view) {
        ThemeListAdapter adapter = this.adapter;
        adapter.app.firstBucketId = themeName;
        DataChangeListener<Object> listener = adapter.listener;
        if (listener != null) {
            listener.onChanged();
        }
        adapter.notifyDataSetChanged();
    }

    public ThemeClickListener(ThemeListAdapter adapter, String themeName, ImageItem item) {
        this.adapter = adapter;
        this.themeName = themeName;
    }
}
