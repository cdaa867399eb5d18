/*
 * Click handler for one row of the local music list. The row becomes the only selection and
 * playback is reset. The track is switched and played only when a different row is picked.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.view.View;

public final class MusicItemClickListener implements View.OnClickListener {
    public final AddMusicEditActivity.LocalMusicAdapter adapter;
    public final int position;

    public MusicItemClickListener(AddMusicEditActivity.LocalMusicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.selectedItems.clear();
        adapter.selectedItems.put(position, true);
        adapter.activity.resetPlayback(-1);
        // Clicking the row that is already selected skips this block, so playSelectedMusic is not
        // called again for the same track.
        if (adapter.selectedPosition != position) {
            AddMusicEditActivity addMusicEditActivity = adapter.activity;
            addMusicEditActivity.musicPath = (addMusicEditActivity.selectedMusic = addMusicEditActivity.musicList.get(position)).path;
            AddMusicEditActivity.playSelectedMusic(addMusicEditActivity);
        }
        // Recorded after the check so the next click can tell whether the row changed.
        adapter.selectedPosition = position;
        adapter.activity.musicChanged = true;
        adapter.notifyDataSetChanged();
    }
}
