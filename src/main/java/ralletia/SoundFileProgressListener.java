package ralletia;

import android.app.ProgressDialog;

import com.bramerel.animation.effect.video.apps.activity.AddMusicEditActivity;
import soundfile.SoundFile;

/**
 * Updates the activity's progress dialog at most once every 100 ms while a SoundFile loads. It
 * returns keepGoing so that a cancelled dialog can tell the loader to stop.
 */
public final class SoundFileProgressListener implements SoundFile.ProgressListener {

    public final AddMusicEditActivity activity;

    public SoundFileProgressListener(AddMusicEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onProgress(double fractionComplete) {
        long now = System.currentTimeMillis();
        // Calls within 100 ms of the last update skip the dialog but still return keepGoing.
        if (now - activity.lastProgressMillis > 100) {
            ProgressDialog progressDialog = activity.progressDialog;
            // Scales the fraction to the dialog's maximum, e.g. 0.42 with a max of 100 gives 42.
            int progress = (int) (fractionComplete * progressDialog.getMax());
            progressDialog.setProgress(progress);
            activity.lastProgressMillis = now;
        }
        return activity.keepGoing;
    }
}
