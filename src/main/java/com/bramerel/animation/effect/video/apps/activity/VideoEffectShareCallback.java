/*
 * Completes the video-effect flow once ffmpeg reports the file at videoPath ready: it removes
 * queued playback updates, has the file media-scanned and passes the path to VideoShareActivity.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.content.Intent;

import ffmpeg.FfmpegCallback;

import java.io.File;

public final class VideoEffectShareCallback implements FfmpegCallback {
    public final VideoEffectPreviewActivity activity;
    public final String videoPath;

    public VideoEffectShareCallback(VideoEffectPreviewActivity activity, String videoPath) {
        this.activity = activity;
        this.videoPath = videoPath;
    }

    @Override
    public void onProgress(float millis) {
        // No-op
    }

    @Override
    public void onVideoReady() {
        String path = videoPath;
        VideoEffectPreviewActivity previewActivity = activity;
        // The two stages have separate try blocks, so a failing scan still lets the share screen
        // open.
        try {
            previewActivity.handler.removeCallbacks(previewActivity.playbackController);
            new MultiPhotoPreviewActivity.MediaScanClient(previewActivity.getApplicationContext(), new File(path));
        } catch (Exception unused) {
        }

        // The path travels as EXTRA_TEXT, and finish() removes the preview so back does not return
        // to it.
        try {
            Intent intent = new Intent(previewActivity, VideoShareActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Intent.EXTRA_TEXT, path);
            previewActivity.startActivity(intent);
            previewActivity.finish();
        } catch (Exception unused2) {
        }
    }

    /**
     * A failed render does nothing here: no message appears and the preview stays open.
     */
    @Override
    public void onFailure() {
        // No-op
    }
}
