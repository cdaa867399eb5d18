/*
 * Closes the music-edit activity when a button of its dialog is clicked. whichButton is ignored,
 * so every button wired to this listener finishes the screen.
 */
package ralletia;

import android.content.DialogInterface;

import com.bramerel.animation.effect.video.apps.activity.AddMusicEditActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {

    public final AddMusicEditActivity activity;

    public FinishOnClickListener(AddMusicEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }
}
