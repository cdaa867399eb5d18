/*
 * Checks SoundFile against real MP3s that ffmpeg generates in a temporary folder, so ffmpeg and
 * ffprobe must be on the PATH. The tests cover sample rate, frame count and per-frame gains,
 * cutting a segment that ffprobe then measures, stopping a load when the listener answers false,
 * and rejecting WAV data whatever its file name.
 */
package soundfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class SoundFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs a command and gives its first output line. */
    public static String run(String... command) throws Exception {
        // Stderr is merged into stdout, so on failure the line returned may be an error message;
        // the exit-code check below fails the test in that case.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = reader.readLine();
            // Only the first line is read before waiting, which is enough for the short ffmpeg and
            // ffprobe outputs used here.
            assertEquals(0, process.waitFor());
            return line;
        }
    }

    /** 4 s of loud noise then quiet noise, 44.1 kHz stereo. */
    public static File makeMp3(File file) throws Exception {
        // The volume expression is evaluated per frame: gain 1 up to 2 s, then 0.02, which is
        // about -34 dB (20·log10 0.02). That leaves a wide margin over the 10-unit gain gap
        // asserted below.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "anoisesrc=d=4:a=0.5",
                "-af", "volume='if(gt(t,2),0.02,1)':eval=frame", "-ac", "2", "-ar", "44100", file.getPath());
        return file;
    }

    @Test
    public void readsFramesAndGainsAndWritesPlayableSegment() throws Exception {
        File mp3 = makeMp3(folder.newFile("noise.mp3"));
        SoundFile sound = SoundFile.create(mp3.getPath(), fraction -> true);
        assertEquals(44100, sound.getSampleRate());
        // MPEG-1 Layer III frames hold 1152 samples each; 4 s × 44100 / 1152 ≈ 153.1 frames.
        assertEquals(1152, sound.getSamplesPerFrame());
        // 4 s are about 153 frames of 1152 samples.
        assertTrue(sound.getNumFrames() >= 150 && sound.getNumFrames() <= 157);
        // The loud half has the larger gains.
        assertTrue(sound.getFrameGains()[30] > sound.getFrameGains()[sound.getNumFrames() - 30] + 10);

        File out = new File(folder.getRoot(), "cut.mp3");
        // Cuts 50 frames starting at frame 20, so the expected length is 50 × 1152 / 44100 ≈ 1.306
        // s.
        sound.writeSegment(out, 20, 50);
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", out.getPath()));
        assertEquals(50 * 1152 / 44100.0, seconds, 0.05);
        // Reloading the cut checks the exact frame count, and also that a null listener is
        // accepted.
        assertEquals(50, SoundFile.create(out.getPath(), null).getNumFrames());
    }

    @Test
    public void stopsWhenTheListenerSaysSo() throws Exception {
        File mp3 = makeMp3(folder.newFile("noise.mp3"));
        // A one-element array lets the lambda change the count, since a captured local must be
        // effectively final.
        int[] calls = {0};
        // Calls 1 to 9 return true and the tenth is the first to return false; the expected 10
        // frames show that frames read up to that answer are kept.
        SoundFile sound = SoundFile.create(mp3.getPath(), fraction -> ++calls[0] < 10);
        assertEquals(10, sound.getNumFrames());
    }

    @Test
    public void refusesFilesThatAreNotMp3() throws Exception {
        File wav = new File(folder.getRoot(), "tone.wav");
        // sine=d=1 writes a one-second tone, and the .wav extension selects the WAV format.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=1", wav.getPath());
        assertNull(SoundFile.create(wav.getPath(), null));
        // The right name is not enough: a WAV named .mp3 holds no MPEG audio frames.
        File renamed = new File(folder.getRoot(), "tone.mp3");
        assertTrue(wav.renameTo(renamed));
        assertNull(SoundFile.create(renamed.getPath(), null));
    }
}
