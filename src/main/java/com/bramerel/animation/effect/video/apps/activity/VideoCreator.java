/*
 * FFmpeg callback that builds the final video for EkloPhotoPreviewActivity once an earlier step
 * reports onVideoReady. It asks the media scanner to index the audio file, waits for
 * MultiPhotoSaveService to set saveCompleted, and writes a concat list of the recent image paths.
 * It then picks one of three FFmpeg commands from the application's state. A second, anonymous
 * callback handles that command's result: on success it scans the output and cleans up, then opens
 * VideoShareActivity with the output path; on failure it shows a message and closes the preview.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.service.MultiPhotoSaveService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegRunner;
import storage.FileStorage;

public final class VideoCreator implements FfmpegCallback {
    public final EkloPhotoPreviewActivity activity;

    public VideoCreator(EkloPhotoPreviewActivity activity) {
        this.activity = activity;
    }

    /**
     * If the earlier step fails, the preview screen closes after a long toast.
     */
    @Override
    public final void onFailure() {
        Toast.makeText(activity, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public final void onProgress(float progress) {

    }

    @Override
    public final void onVideoReady() {
        activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(activity.audioMp3File)));
        // Wait until the photo save service has finished
        while (true) {
            if (MultiPhotoSaveService.saveCompleted) {
                break;
            }
        }
        Log.e("createVideo", "video create start");
        File tempDir = FileStorage.getTempDir(activity);
        File file = new File(tempDir, "video.txt");
        // A list left by an earlier run is removed, as the lines below are appended.
        if (file.exists()) {
            file.delete();
        }
        // Each recent path becomes one concat line, e.g. img1.jpg gives file 'img1.jpg'. The
        // writer is opened in append mode and closed after each line, so the lines keep list
        // order.
        for (int i = 0; i < activity.app.recentPaths.size(); i++) {
            String line = "file '" + activity.app.recentPaths.get(i) + "'";
            // The temp folder is created if it is missing, so the list file below can be made
            // inside it.
            if (!FileStorage.getTempDir(activity).exists()) {
                FileStorage.getTempDir(activity).mkdirs();
            }
            File listDir = FileStorage.getTempDir(activity);
            File file2 = new File(listDir, "video.txt");
            Log.d("FFMPEG", "File append " + line);
            if (!file2.exists()) {
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file2, true));
                bufferedWriter.append(line);
                bufferedWriter.newLine();
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File concatDir = FileStorage.getTempDir(activity);
        File concatFile = new File(concatDir, "video.txt");
        File outputDir = FileStorage.videoOutputDir;
        FileStorage.createDirectory(outputDir.getAbsolutePath());
        File file4 = new File(outputDir, EkloPhotoPreviewActivity.generateVideoName());
        String absolutePath = file4.getAbsolutePath();
        MyApplication app = activity.app;
        String command;
        // With no videoCallback the output has no audio input. Images are read at 30/zoomLevel
        // frames per second, e.g. zoomLevel 2.0 gives -r 15.0, and are re-timed to 30 fps. The
        // -safe 0 option lets the concat list hold absolute paths.
        if (app.videoCallback == null) {
            command = "-r " + (30.0f / activity.app.zoomLevel) + " -f concat -safe 0 -i " + concatFile.getAbsolutePath() + " -r 30 -c:v libx264 -preset ultrafast -pix_fmt yuv420p " + absolutePath;
        } else if (app.frameFolder != "none") {
            FileStorage.getFramesDir(activity);
            String framePattern = activity.app.frameFolder + "/image/d%d.png";
            command = "-i " + activity.app.selectedEffect + " -loop 1 -i " + framePattern + " -i " + activity.audioMp3File.getAbsolutePath() + " -filter_complex overlay=0:0 -strict experimental -r " + (30.0f / activity.speed) + " -t " + activity.totalDuration + " -c:v libx264 -preset ultrafast -pix_fmt yuv420p -ac 2 " + absolutePath;
        } else {
            // Concat list plus audio, read at 30/zoomLevel and cut to totalDuration; -ac 2 writes
            // two audio channels.
            command = "-r " + (30.0f / activity.app.zoomLevel) + " -f concat -safe 0 -i " + concatFile.getAbsolutePath() + " -i " + activity.audioMp3File.getAbsolutePath() + " -strict experimental -r 30 -t " + activity.totalDuration + " -c:v libx264 -preset ultrafast -pix_fmt yuv420p -ac 2 " + absolutePath;
        }

        // Copied into a final local so the anonymous callback can read it.
        final String outputPath = absolutePath;

        FfmpegRunner.execute(command, new FfmpegCallback() {

            @Override
            public void onFailure() {
                Toast.makeText(activity, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
                activity.finish();
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onVideoReady() {

                // Each step has its own try, so a failure in one still lets the later ones run.
                // Removing the controller's callbacks stops the preview's posted work before the
                // screen closes.
                try {
                    activity.handler.removeCallbacks(activity.controller);
                    Context applicationContext = activity.getApplicationContext();
                    new MultiPhotoPreviewActivity.MediaScanClient(applicationContext, new File(outputPath));
                } catch (Exception e) {

                }

                try {
                    activity.app.clearCache();
                    FileStorage.cleanUp(activity);
                    // frameFolder goes back to "none", the value the branch above compares
                    // against.
                    activity.app.frameFolder = "none";
                } catch (Exception e) {
                }

                try {
                    // The share screen reads the path from EXTRA_TEXT. CLEAR_TOP closes any
                    // activities above an existing share screen in the task.
                    Intent intent = new Intent(activity, VideoShareActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Intent.EXTRA_TEXT, outputPath);
                    activity.startActivity(intent);
                    activity.finish();
                } catch (Exception e) {

                }
            }
        });
    }
}
