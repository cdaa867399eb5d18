package util;

import java.io.File;

/**
 * Joins a folder and a name into one path.
 */
public final class FolderPaths {
    public static String join(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
