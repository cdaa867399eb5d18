/*
 * Runs real ffmpeg commands through FfmpegRunner.execute and checks the callbacks it makes.
 * runAndWait records outcomes in the shared events list and the latest onProgress value, then
 * polls for up to 60 s, idling the main looper every 50 ms so callbacks posted there can run. One
 * test expects exactly one ready event, a 64-pixel-wide output and progress near the 1 s length;
 * the other expects exactly one failure.
 */
package ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FfmpegRunnerTest {
    /**
     * Filled by the callbacks and read by the tests; "[ready]" or "[failure]" as a string means
     * exactly one event arrived.
     */
    private final List<String> events = new ArrayList<>();
    private float lastProgress;

    private void runAndWait(String command) throws Exception {
        FfmpegRunner.execute(command, new FfmpegCallback() {
            @Override
            public void onVideoReady() {
                // The ready callback must arrive on the main thread.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                events.add("ready");
            }

            @Override
            public void onProgress(float millis) {
                lastProgress = millis;
            }

            @Override
            public void onFailure() {
                events.add("failure");
            }
        });
        long end = System.currentTimeMillis() + 60000;
        // The loop stops at the first event or at timeout. A timeout is not asserted here, so it
        // shows up as "[]" in the test's own check.
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void realCommandWithEscapedCommaMakesVideo() throws Exception {
        File dir = Files.createTempDirectory("ffmpeg").toFile();
        File out = new File(dir, "out.mp4");
        // The filter's comma is escaped, as in the blur command: it must reach ffmpeg as one argument.
        runAndWait("-f lavfi -i color=c=red:s=96x64:d=1 -vf scale=w=min(iw\\,64):h=-2 -c:v libx264 -preset ultrafast -pix_fmt yuv420p " + out.getAbsolutePath());

        assertEquals("[ready]", events.toString());
        assertTrue(out.length() > 0);
        // The clip lasts 1 s, so the last progress value should reach at least 900 ms.
        assertTrue("progress from ffmpeg's time figures", lastProgress >= 900f);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width", "-of", "csv=p=0", out.getPath()).start();
        // scale=w=min(iw,64) on a 96 px wide input gives min(96, 64) = 64.
        assertEquals("64", new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void badCommandFails() throws Exception {
        // The missing input makes ffmpeg exit with an error, so only onFailure fires and no output
        // file is left.
        runAndWait("-i /no/such/input.mp4 /tmp/never-made.mp4");

        assertEquals("[failure]", events.toString());
        assertTrue(!new File("/tmp/never-made.mp4").exists());
    }
}
