/*
 * Records in ByteTable.lastCompletionMillis the wall-clock time at which a MediaPlayer finishes
 * playing.
 */
package ralletia;

import android.media.MediaPlayer;

public final class CompletionTimestampListener implements MediaPlayer.OnCompletionListener {

    @Override
    public final void onCompletion(MediaPlayer player) {
        ByteTable.lastCompletionMillis = System.currentTimeMillis();
    }
}
