/*
 * Turns the images listed in app.recentPaths into an H.264 MP4 with ffmpeg once an earlier ffmpeg
 * job calls onVideoReady. It waits for MultiPhotoSaveService.saveCompleted, writes a concat list
 * to video.txt in the temp directory, then builds one of three command lines from app.frameFolder
 * and app.zoomLevel. A second FfmpegRunner job renders into FileStorage.videoOutputDir; on success
 * it cleans up and opens VideoShareActivity, and either failure shows a toast and finishes the
 * activity.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.service.MultiPhotoSaveService;

import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegRunner;
import storage.FileStorage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class MultiPhotoVideoCallback implements FfmpegCallback {
    public final MultiPhotoPreviewActivity activity;

    public MultiPhotoVideoCallback(MultiPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoReady() {
        // Asks the media scanner to index activity.audioOutputFile, which the two music commands
        // below also read as their audio input.
        Uri uri = Uri.fromFile(activity.audioOutputFile);
        activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        // Wait until the save service has written all frames
        while (!MultiPhotoSaveService.saveCompleted) {
        }
        Log.e("createVideo", "video create start");
        File listFile = new File(FileStorage.getTempDir(activity), "video.txt");
        // A list left by an earlier render is dropped, as the lines below are appended.
        if (listFile.exists()) {
            listFile.delete();
        }
        // Write the concat list of frames for ffmpeg
        for (int i = 0; i < activity.app.recentPaths.size(); i++) {
            // Each entry becomes a concat-demuxer line such as file '/path/a.jpg'; the single
            // quotes let paths contain spaces.
            String line = String.format("file '%s'", activity.app.recentPaths.get(i));
            if (!FileStorage.getTempDir(activity).exists()) {
                FileStorage.getTempDir(activity).mkdirs();
            }
            File appendFile = new File(FileStorage.getTempDir(activity), "video.txt");
            Log.d("FFMPEG", "File append " + line);
            if (!appendFile.exists()) {
                try {
                    appendFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The file is opened in append mode and closed for each entry, so the list grows
                // one line per pass; an IOException loses only that line.
                BufferedWriter writer = new BufferedWriter(new FileWriter(appendFile, true));
                writer.append(line);
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File concatFile = new File(FileStorage.getTempDir(activity), "video.txt");
        File outputDir = FileStorage.videoOutputDir;
        FileStorage.createDirectory(outputDir.getAbsolutePath());
        String outputPath = new File(outputDir.getAbsolutePath(), MultiPhotoPreviewActivity.buildVideoName()).getAbsolutePath();
        MyApplication app = activity.app;
        StringBuilder builder;
        String command;
        // No frame folder gives a video-only command: the list is read at 30 / zoomLevel images
        // per second, so zoomLevel 2 gives -r 15.0 and 0.5 gives -r 60.0, and output is 30 fps.
        if (app.frameFolder == null) {
            builder = new StringBuilder("-r ");
            builder.append(30.0F / activity.app.zoomLevel);
            builder.append(" -f concat -safe 0 -i ");
            builder.append(concatFile.getAbsolutePath());
            builder.append(" -r 30 -c:v libx264 -preset ultrafast -pix_fmt yuv420p ");
            command = builder.append(outputPath).toString();
        } else if (app.frameFolder != "none") {
            FileStorage.getFramesDir(activity);
            String framePattern = activity.app.frameFolder + "/image/d%d.png";
            command = "-r " + 30.0F / activity.app.zoomLevel + " -f concat -safe 0 -i " + concatFile.getAbsolutePath() + " -loop 1 -i " + framePattern
                    + " -i " + activity.audioOutputFile.getAbsolutePath() + " -filter_complex overlay=0:0 -strict experimental -r "
                    + 30.0F / activity.app.zoomLevel + " -t " + activity.totalSeconds + " -c:v libx264 -preset ultrafast -pix_fmt yuv420p -ac 2 " + outputPath;
        } else {
            // Music without a frame: the image list plus the audio, cut to activity.totalSeconds, at
            // 30 fps output.
            builder = new StringBuilder("-r ");
            builder.append(30.0F / activity.app.zoomLevel);
            builder.append(" -f concat -safe 0 -i ");
            builder.append(concatFile.getAbsolutePath());
            builder.append(" -i ");
            builder.append(activity.audioOutputFile.getAbsolutePath());
            builder.append(" -strict experimental -r 30 -t ");
            builder.append(activity.totalSeconds);
            builder.append(" -c:v libx264 -preset ultrafast -pix_fmt yuv420p -ac 2 ");
            command = builder.append(outputPath).toString();
        }
        // The anonymous callback handles only this render's outcome, not the earlier job's.
        FfmpegRunner.execute(command, new FfmpegCallback() {
            @Override
            public void onVideoReady() {
                try {
                    // Removes playback updates still queued on the handler, then media-scans the
                    // finished MP4.
                    activity.handler.removeCallbacks(activity.playbackController);
                    new MultiPhotoPreviewActivity.MediaScanClient(activity.getApplicationContext(), new File(outputPath));
                } catch (Exception unused) {
                }
                // Each step has its own try, so a cleanup failure still lets the share screen
                // open.
                try {
                    activity.app.clearCache();
                    FileStorage.cleanUp(activity);
                    // Resets the frame choice to "none", the value that selects the music-only
                    // command.
                    activity.app.frameFolder = "none";
                } catch (Exception unused2) {
                }
                try {
                    // NEW_TASK with CLEAR_TOP starts the share screen with the output path in
                    // EXTRA_TEXT, and finish() removes this preview.
                    Intent intent = new Intent(activity, VideoShareActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Intent.EXTRA_TEXT, outputPath);
                    activity.startActivity(intent);
                    activity.finish();
                } catch (Exception unused3) {
                }
            }

            @Override
            public void onProgress(float millis) {
                // No-op
            }

            @Override
            public void onFailure() {
                Toast.makeText(activity, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        });
    }

    /**
     * A failure of the earlier job stops here, before video.txt is written or the render starts,
     * with the same toast as a render failure.
     */
    @Override
    public void onFailure() {
        Toast.makeText(activity, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public void onProgress(float millis) {
        // No-op
    }
}
