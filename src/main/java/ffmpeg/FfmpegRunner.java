package ffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the ffmpeg program (found on the PATH) with a command's arguments on a background thread,
 * and reports progress and the end to the callback on the main thread.
 */
public final class FfmpegRunner {
    /** Addresses of the online tracks (string-array music_urls). */
    public static List<String> musicUrls = new ArrayList<>();

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    static {
        if (MyApplication.instance != null) {
            musicUrls.addAll(Arrays.asList(MyApplication.instance.getResources().getStringArray(R.array.music_urls)));
        }
    }

    public static void execute(final String command, final FfmpegCallback callback) {
        execute(splitArguments(command), callback);
    }

    /** Runs ffmpeg with these arguments as they are, each one argument whatever it holds. */
    public static void execute(final List<String> command, final FfmpegCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y"));
                    args.addAll(command);
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    StringBuilder line = new StringBuilder();
                    int c;
                    // ffmpeg ends its status lines with \r, so both \r and \n end a line.
                    while ((c = reader.read()) != -1) {
                        if (c == '\r' || c == '\n') {
                            Matcher m = TIME.matcher(line);
                            if (m.find()) {
                                final float millis = (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Float.parseFloat(m.group(3))) * 1000f;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(millis);
                                    }
                                });
                            }
                            line.setLength(0);
                        } else {
                            line.append((char) c);
                        }
                    }
                    ok = process.waitFor() == 0;
                } catch (Exception ignored) {
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onVideoReady();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Splits as ffmpeg's command parser does: at spaces, outside single or double quotes (the quotes
     * are dropped); backslashes are kept for ffmpeg's filter parser (e.g. "min(h\,w)").
     */
    static List<String> splitArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArg = false;
        for (int i = 0; i < command.length(); i++) {
            char ch = command.charAt(i);
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                } else {
                    current.append(ch);
                }
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
                inArg = true;
            } else if (ch == ' ') {
                if (inArg) {
                    args.add(current.toString());
                    current.setLength(0);
                    inArg = false;
                }
            } else {
                current.append(ch);
                inArg = true;
            }
        }
        if (inArg) {
            args.add(current.toString());
        }
        return args;
    }
}
