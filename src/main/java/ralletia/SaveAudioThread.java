/*
 * Writes a segment of the music-edit activity's loaded sound to outputPath on a background thread,
 * then re-reads the written file. On the UI thread it either rejects the file as too small or
 * registers it with the media store, passes its path and duration to the application, and finishes
 * the activity. Failures dismiss the progress dialog and show an alert chosen from the exception
 * message.
 */
package ralletia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.AddMusicEditActivity;
import soundfile.SoundFile;

import java.io.File;

public final class SaveAudioThread extends Thread {

    public final AddMusicEditActivity activity;
    public final String outputPath;
    /**
     * startOffset and endOffset bound the segment in the units writeSegment takes. The length
     * passed to writeSegment is their difference.
     */
    public final int startOffset;
    public final int endOffset;
    /**
     * Duration in whole seconds. The audio callback receives it in milliseconds.
     */
    public final int durationSec;

    public SaveAudioThread(AddMusicEditActivity activity, String outputPath, int startOffset,
                           int endOffset, int durationSec) {
        this.activity = activity;
        this.outputPath = outputPath;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.durationSec = durationSec;
        // Every saved media entry gets the title "temp".
        this.title = "temp";
    }

    public final CharSequence title;

    @Override
    public void run() {
        final File outFile = new File(outputPath);

        try {

            // For example, startOffset 100 and endOffset 350 write 250 units starting at 100.
            activity.soundFile.writeSegment(outFile, startOffset, endOffset - startOffset);

            final SoundFile.ProgressListener listener = new KeepGoingCallback();

            // Re-decodes the written file with a listener that never asks to stop. The result is
            // discarded, but an exception here still leads to the error alert.
            SoundFile.create(outputPath, listener);

            activity.progressDialog.dismiss();

            activity.handler.post(new Runnable() {
                public void run() {

                    // A file of 512 bytes or less is deleted and reported as too small, and the
                    // activity stays open.
                    if (outFile.length() <= 512) {
                        outFile.delete();
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.alert_title_failure)
                                .setMessage(R.string.too_small_error)
                                .setPositiveButton(R.string.alert_ok_button, null)
                                .setCancelable(false)
                                .show();
                    } else {
                        long fileSize = outFile.length();
                        String artist = (String) activity.getResources()
                                .getText(R.string.artist_name);

                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, outputPath);
                        values.put(MediaStore.MediaColumns.TITLE, title.toString());
                        values.put(MediaStore.MediaColumns.SIZE, fileSize);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                        values.put(MediaStore.Audio.Media.ARTIST, artist);
                        values.put(MediaStore.Audio.Media.DURATION, durationSec);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                        // The insert adds the file to the media store, and the returned URI goes
                        // back to the caller as RESULT_OK data.
                        Uri uri = MediaStore.Audio.Media
                                .getContentUriForPath(outputPath);
                        Uri newUri = activity.getContentResolver()
                                .insert(uri, values);
                        activity.setResult(Activity.RESULT_OK, new Intent().setData(newUri));

                        // Audio callback
                        activity.audioMetadata.path = outputPath;
                        // For example, durationSec 15 is stored as 15000 ms before the metadata is
                        // handed to the application.
                        activity.audioMetadata.duration = durationSec * 1000;
                        MyApplication.instance.setVideoCallback(activity.audioMetadata);

                        activity.finish();
                    }
                }
            });

        } catch (final Exception e) {
            activity.progressDialog.dismiss();
            final CharSequence errorMessage;
            // Only the exact message "No space left on device" picks the out-of-space text; any
            // other failure gets the generic write error.
            if ("No space left on device".equals(e.getMessage())) {
                errorMessage = activity.getResources()
                        .getText(R.string.no_space_error);
            } else {
                errorMessage = activity.getResources().getText(R.string.write_error);
            }
            activity.handler.post(new Runnable() {
                public void run() {
                    activity.showFinalAlert(e, errorMessage);
                }
            });
        }
    }

    /**
     * Progress listener that always returns true, so decoding of the saved file is never asked to
     * stop.
     */
    public final class KeepGoingCallback implements SoundFile.ProgressListener {
        @Override
        public final boolean onProgress(double fractionComplete) {
            return true;
        }
    }
}
