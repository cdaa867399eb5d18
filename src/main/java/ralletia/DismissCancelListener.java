/*
 * Clears the music-edit activity's keepGoing flag when the attached dialog is cancelled.
 * SoundFileProgressListener returns that flag, and LoadSoundThread checks it to finish the
 * activity instead of showing the waveform.
 */
package ralletia;

import android.content.DialogInterface;

import com.bramerel.animation.effect.video.apps.activity.AddMusicEditActivity;

public final class DismissCancelListener implements DialogInterface.OnCancelListener {
    public final AddMusicEditActivity activity;

    public DismissCancelListener(AddMusicEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.keepGoing = false;
    }
}
