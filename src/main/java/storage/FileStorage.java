package storage;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders under its external files folder, and the file helpers the screens share.
 * rootDir and videoOutputDir are set by setRootDir (MyApplication does it at start).
 */
public final class FileStorage {
    public static File rootDir;
    /** Where made videos are saved and where My creations lists them. */
    public static File videoOutputDir;

    public static void setRootDir(String path) {
        rootDir = new File(path);
        rootDir.mkdirs();
        videoOutputDir = new File(rootDir, "Videos");
        videoOutputDir.mkdirs();
    }

    private static File dir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File file = new File(base, name);
        file.mkdirs();
        return file;
    }

    /** Unpacked frame themes, one folder each. */
    public static File getThemesDir(Context context) {
        return dir(context, "Themes");
    }

    /** Frames rendered for the chosen frame theme. */
    public static File getFramesDir(Context context) {
        return dir(context, "Frames");
    }

    /** Base folder of the transition themes' rendered images. */
    public static File getBaseDir(Context context) {
        return dir(context, "Transitions");
    }

    /** Temp files and ffmpeg list files. */
    public static File getTempDir(Context context) {
        return dir(context, "Temp");
    }

    public static File mp3Dir(Context context) {
        return dir(context, "Mp3");
    }

    /** Downloaded online tracks. */
    public static File getMusicDir(Context context) {
        return dir(context, "Music");
    }

    /** Videos copied in from the phone for the video effect. */
    public static File getVideoDir(Context context) {
        return dir(context, "CopiedVideos");
    }

    /** Deletes everything inside the folder, keeping the folder. */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        file.delete();
    }

    /** After a video is made: drops the temp, list, audio and rendered frame files. */
    public static void cleanUp(Context context) {
        clearDirectory(getTempDir(context));
        clearDirectory(mp3Dir(context));
        clearDirectory(getBaseDir(context));
        clearDirectory(getFramesDir(context));
    }

    /** On a transition theme change: drops every rendered transition image. */
    public static void resetStorage(Context context) {
        clearDirectory(getBaseDir(context));
    }

    /** mm:ss, e.g. 125000 ms gives "02:05". */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
