/*
 * Decodes the activity's input file into a SoundFile off the UI thread, reporting progress through
 * the given listener. Results go back to the UI through the activity's handler. On success it
 * posts UpdateWaveformRunnable to reset the waveform and markers, unless keepGoing was cleared, in
 * which case it finishes the activity. On failure it dismisses the progress dialog and posts an
 * error alert.
 */
package ralletia;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.activity.AddMusicEditActivity;
import com.bramerel.animation.effect.video.apps.view.WaveformView;
import soundfile.SoundFile;

import java.util.Locale;

public final class LoadSoundThread extends Thread {

    public final AddMusicEditActivity activity;
    public final SoundFile.ProgressListener progressListener;

    public LoadSoundThread(AddMusicEditActivity activity, SoundFileProgressListener listener) {
        this.activity = activity;
        this.progressListener = listener;
    }

    @Override
    public void run() {
        try {

            activity.soundFile = SoundFile
                    .create(activity.inputFile.getAbsolutePath(), progressListener);

            // A null result means the file could not be read as audio, and the message names the
            // file's extension. For example, "song.MP3.bak" splits into song, mp3 and bak and
            // reports bak, while "song" alone has one part and gets the no-extension message.
            if (activity.soundFile == null) {
                activity.progressDialog.dismiss();
                String[] components = activity.inputFile.getName()
                        .toLowerCase(Locale.ENGLISH)
                        .split("\\.");

                String message;
                if (components.length < 2) {
                    message = activity.getResources()
                            .getString(R.string.no_extension_error);
                } else {
                    message = activity.getResources()
                            .getString(R.string.bad_extension_error) + " " +
                            components[components.length - 1];
                }

                // The alert is posted to the handler because this code runs on a background
                // thread.
                activity.handler.post(new Runnable() {
                    public void run() {
                        activity.showFinalAlert(new Exception(), message);
                    }
                });
                return;
            }

            activity.progressDialog.dismiss();
            // keepGoing is false once the load was cancelled, so the activity closes instead of
            // drawing a waveform.
            if (activity.keepGoing) {
                activity.handler.post(new UpdateWaveformRunnable());
            } else {
                activity.finish();
            }
        } catch (Exception e) {
            // Any exception while decoding ends in the read-error alert, which carries that
            // exception.
            activity.progressDialog.dismiss();
            e.printStackTrace();
            activity.handler.post(new Runnable() {
                public void run() {
                    activity.showFinalAlert(e, activity.getResources().getText(R.string.read_error));
                }
            });
        }
    }

    /**
     * Runs on the handler's thread after a successful load. It points the waveform at the new
     * sound and resets markers, positions and playback state to the start.
     */
    public final class UpdateWaveformRunnable implements Runnable {
        @Override
        public final void run() {
            final AddMusicEditActivity a = activity;
            a.waveformView.setSoundFile(a.soundFile);
            WaveformView waveformView = a.waveformView;
            float density = a.density;
            // Resets cachedHeights along with the density and sets a text size of 12 scaled by
            // density before redrawing. At density 2.75 that text size is 33 px.
            waveformView.cachedHeights = null;
            waveformView.density = density;
            waveformView.textPaint.setTextSize((int) (density * 12.0f));
            waveformView.invalidate();
            // maxPos is the waveform length at its current zoom level, taken from levelLengths.
            a.maxPos = a.waveformView.levelLengths[a.waveformView.level];
            a.startMarker = -1;
            a.endMarker = -1;
            a.playing = false;
            a.startPos = 0;
            a.endPos = 0;
            a.offset = 0;
            a.startX = a.waveformView.timeToPixel(0.0);
            a.maxX = a.waveformView.timeToPixel(a.maxPos);
            // Caps maxX so the pixel end position never passes maxPos.
            if (a.maxX > a.maxPos) {
                a.maxX = a.maxPos;
            }
            a.refreshWaveform();
            // Scrolls to the start position only when showStart is set.
            if (a.showStart) {
                a.scrollTo(a.startX);
            }
        }
    }
}
