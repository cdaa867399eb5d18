package storage;

import android.content.Context;
import android.os.Build;

import content.ContextPermissions;

/**
 * Answers 0 when the permission to read the phone's photos is held.
 */
public final class StorageChecker {
    public static int check(Context context) {
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
        return ContextPermissions.checkSelfPermission(context, permission);
    }
}
