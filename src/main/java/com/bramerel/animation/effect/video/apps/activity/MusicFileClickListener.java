/*
 * Click handler for one row of AddMusicEditActivity's online music list. A click makes the row the
 * only selection, stops current playback and builds a local path for the row's URL inside the
 * music folder. A file already at that path is played at once; otherwise a DownloadMusicTask
 * fetches it. Either way the activity is flagged as having changed music and the list redraws.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.view.View;

import java.io.File;

import ffmpeg.FfmpegRunner;
import storage.FileStorage;

public final class MusicFileClickListener implements View.OnClickListener {
    public final AddMusicEditActivity.OnlineMusicAdapter adapter;
    public final int position;

    public MusicFileClickListener(AddMusicEditActivity.OnlineMusicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int index = this.position;
        try {
            // Clearing before put keeps at most one selected row.
            adapter.selectedItems.clear();
            adapter.selectedItems.put(index, true);
            adapter.activity.stopPlayback();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(FileStorage.getMusicDir(adapter.activity));
            stringBuilder.append("/");
            String url = ((String) FfmpegRunner.musicUrls.get(index)).toString();
            // The local name is the URL text after the index that lastIndexOf(47) returns; with no
            // match that index is -1, so the whole URL is used.
            stringBuilder.append(url.substring(url.lastIndexOf(47) + 1));
            File file = new File(stringBuilder.toString());
            // Use the local copy if already downloaded, otherwise fetch it
            if (file.isFile()) {
                adapter.activity.musicPath = file.getAbsolutePath().toString();
                AddMusicEditActivity.playSelectedMusic(adapter.activity);
                adapter.activity.resetPlayback(-1);
            } else {
                adapter.activity.new DownloadMusicTask().execute(new String[]{((String) FfmpegRunner.musicUrls.get(index)).toString()});
            }
            adapter.activity.musicChanged = true;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
