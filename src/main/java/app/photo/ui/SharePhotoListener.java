/*
 * Click handler that opens VideoShareActivity for one entry of a VideoAlbumAdapter. It passes that
 * item's path as the EXTRA_TEXT extra.
 */
package app.photo.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bramerel.animation.effect.video.apps.activity.VideoShareActivity;

import adapter.VideoAlbumAdapter;

public final class SharePhotoListener implements View.OnClickListener {
    public final VideoAlbumAdapter adapter;
    public final int position;

    public SharePhotoListener(VideoAlbumAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The position is stored on the adapter first, and the path below is read back through
        // selectedPosition. The adapter keeps the last tapped item.
        this.adapter.selectedPosition = this.position;
        VideoAlbumAdapter shareAdapter = this.adapter;
        Context context = shareAdapter.context;
        Intent intent = new Intent(context, VideoShareActivity.class);
        // setFlags replaces any existing flags with the first value, and addFlags then ORs in the
        // second.
        intent.setFlags(268435456);
        intent.addFlags(67108864);
        intent.putExtra(Intent.EXTRA_TEXT, shareAdapter.items.get(shareAdapter.selectedPosition).path);
        context.startActivity(intent);
    }
}
