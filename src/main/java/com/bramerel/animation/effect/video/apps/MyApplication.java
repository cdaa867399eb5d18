package com.bramerel.animation.effect.video.apps;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.birthday.photo.annimation.video.maker.editor.song.AppOpenManager;
import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.ha0;
import com.google.android.gms.internal.ads.o_2;
import com.google.android.gms.internal.ads.vk;
import com.google.android.gms.internal.ads.xx;

import theme.AssetPreparer;

import preferences.PreferencesHelper;

import storage.StorageChecker;

import model.AudioMetadata;
import model.ImageItem;

import listener.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import r6.c_2;
import r6.d_2;

/**
 * Application-wide holder of state shared between screens. The instance field is set only in
 * onCreate, so it is null until that has run.
 */
public class MyApplication extends f1.b_2 {
    public static Boolean load = false;
    public static MyApplication instance = null;
    public static String Admob_Appopen_ID = null;
    public static String lastScreen = "";
    public static String selectedPath = null;
    public static boolean isSaving = false;
    public static String currentTheme = null;
    public static boolean isFirst = false;
    public ArrayList<String> bucketIds;
    public String firstBucketId = "";
    public HashMap<String, ArrayList<ImageItem>> imagesByBucket;
    public ProgressListener progressListener;
    public String selectedMusic = "none";
    public String selectedEffect = "none";
    public float transitionDuration = 8.0f;
    public float imageDuration = 8.0f;
    public boolean cancelled = false;
    public boolean busy = false;
    public int maxImages = Integer.MAX_VALUE;
    public float zoomLevel = 2.0f;
    public AudioMetadata videoCallback;
    public final ArrayList<ImageItem> selectedImages;
    public AssetPreparer transitionType;
    /**
     * Matches on the service's class name only. Passing Integer.MAX_VALUE asks the system for
     * every running service, not a capped list.
     */
    public static boolean isServiceRunning(final Context context, final Class<?> cls) {
        Iterator<RunningServiceInfo> iterator = ((ActivityManager) context.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE).iterator();
        while (iterator.hasNext()) {
            if (cls.getName().equals(iterator.next().service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    public ArrayList<String> recentPaths = new ArrayList<>();

    /**
     * Logs the native heap and the Java heap in MB with exactly two decimals, e.g. 3145728 bytes /
     * 1048576 = "3.00". The Java heap figures are divided as longs first, so they always end in
     * ".00".
     */
    public static void logHeapUsage() {
        double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize()) / Double.valueOf(1048576);
        double total = Double.valueOf(Debug.getNativeHeapSize()) / 1048576.0;
        double free = Double.valueOf(Debug.getNativeHeapFreeSize()) / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        Log.d("tag", "debug. =================================");
        Log.d("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(total) + "MB (" + df.format(free) + "MB free)");
        Log.d("tag", "debug.memory: allocated: " + df.format((double) (Runtime.getRuntime().totalMemory() / 1048576L)) + "MB of " + df.format((double) (Runtime.getRuntime().maxMemory() / 1048576L)) + "MB (" + df.format((double) (Runtime.getRuntime().freeMemory() / 1048576L)) + "MB free)");
    }


    /**
     * Estimates headroom as max heap minus used heap (total minus free) minus native allocation.
     * For example, 256 MB max, 64 MB total, 16 MB free and 40 MB native gives 256 - 48 - 40 = 168.
     */
    public static void logFreeMemory() {
        Log.e("TAG", "free memory own method = " + ((Double.valueOf(Runtime.getRuntime().maxMemory()) - (Double.valueOf(Runtime.getRuntime().totalMemory()) - Double.valueOf(Runtime.getRuntime().freeMemory()))) - Double.valueOf(Debug.getNativeHeapAllocatedSize())) / 1048576.0);
    }

    public MyApplication() {
        this.recentPaths = new ArrayList<String>();
        // The bucket map stays null until loadImageBuckets runs.
        this.imagesByBucket = null;
        this.selectedImages = new ArrayList<>();
        this.transitionType = AssetPreparer.Shine;
    }

    /**
     * selectedImages is final, so it is emptied in place rather than replaced. The media store is
     * then queried again.
     */
    public void clearCache() {
        this.recentPaths.clear();
        this.imagesByBucket = null;
        this.selectedImages.clear();
        System.gc();
        loadImageBuckets();
    }

    @SuppressLint({"Range"})
    public void loadImageBuckets() {
        this.bucketIds = new ArrayList<String>();
        this.imagesByBucket = new HashMap<>();
        String[] strArr = {"_data", "_id", "bucket_display_name", "bucket_id", "datetaken"};
        Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, strArr, null, null, "datetaken DESC");
        if (query.moveToFirst()) {
            int displayNameColumn = query.getColumnIndex("bucket_display_name");
            int bucketIdColumn = query.getColumnIndex("bucket_id");
            this.firstBucketId = query.getString(bucketIdColumn);
            do {
                ImageItem item = new ImageItem();
                item.path = query.getString(query.getColumnIndex("_data"));
                if (!item.path.endsWith(".gif")) {
                    String bucketName = query.getString(displayNameColumn);
                    String bucketId = query.getString(bucketIdColumn);
                    if (!this.bucketIds.contains(bucketId)) {
                        this.bucketIds.add(bucketId);
                    }
                    // Get-or-create, then put, so a new bucket's list is registered. Putting an
                    // existing list back changes nothing.
                    ArrayList<ImageItem> items = this.imagesByBucket.get(bucketId);
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    item.bucketName = bucketName;
                    items.add(item);
                    this.imagesByBucket.put(bucketId, items);
                }
            } while (query.moveToNext());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Admob_Appopen_ID = getResources().getString(R.string.admob_app_open);
        MobileAds.a(this, new InitCompleteListener());
        new AppOpenManager(this);
        SharedPreferences preferences = PreferencesHelper.getPreferences(getApplicationContext());
        // Written only once, so it keeps the epoch milliseconds of the very first launch.
        if (!preferences.contains("FIRST_LAUNCH")) {
            preferences.edit().putLong("FIRST_LAUNCH", new Date().getTime()).apply();
        }

        // Activities read MyApplication.instance, so it must be set before any of them start.
        instance = this;
        try {
            PreferenceManager.getDefaultSharedPreferences(this);
            // Below API 23, storage access is granted at install. Any exception is swallowed,
            // which leaves bucketIds and imagesByBucket null.
            if (Build.VERSION.SDK_INT < 23 || StorageChecker.check(this) == 0) {
                loadImageBuckets();
            }
        } catch (Exception ignored) {
        }

        // Image loader setup: 3 threads, 50 MB disk cache, then the shared loader is initialized
        Context context = getApplicationContext();
        d_2.a_2 builder = new d_2.a_2(context);
        if (builder.b != null || builder.c != null) {
            o_2.e(5, null, "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.d = 3;
        builder.e = true;
        vk fileNameGenerator = new vk();
        if (builder.i != null) {
            o_2.e(5, null, "diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        builder.j = fileNameGenerator;
        if (builder.i != null) {
            o_2.e(5, null, "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        // 50 * 1048576 bytes.
        builder.g = 52428800;
        if (builder.b != null || builder.c != null) {
            o_2.e(5, null, "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.f = 2;
        builder.n = true;
        if (builder.b == null) {
            builder.b = r6.a_2.a(builder.d, 2);
        }
        if (builder.c == null) {
            builder.c = r6.a_2.a(builder.d, builder.f);
        }
        Context builderContext = builder.a;
        if (builder.i == null) {
            if (builder.j == null) {
                builder.j = new xx();
            }
            o6.a_2 nameGenerator = builder.j;
            long diskCacheSize = builder.g;
            File cacheDir = ha0.a(builderContext, false);
            File imagesDir = new File(cacheDir, "uil-images");
            // If the subfolder cannot be created, the cache directory itself is used. The same
            // rule applies to the primary directory below.
            File reserveDir = !imagesDir.exists() && !imagesDir.mkdir() ? cacheDir : imagesDir;
            l6.a_2 diskCache = null;
            if (diskCacheSize > 0L) {
                File primaryDir = ha0.a(builderContext, true);
                File primaryImagesDir = new File(primaryDir, "uil-images");
                File targetDir = !primaryImagesDir.exists() && !primaryImagesDir.mkdir() ? primaryDir : primaryImagesDir;
                try {
                    diskCache = new n6.b_2(targetDir, reserveDir, nameGenerator, diskCacheSize);
                } catch (IOException e) {
                    o_2.e(6, e, null);
                }
            }
            // Falls back to an unlimited cache when no size is set or the limited one fails
            if (diskCache == null) {
                diskCache = new m6.b_2(ha0.a(builderContext, true), nameGenerator);
            }
            builder.i = diskCache;
        }
        if (builder.h == null) {
            ActivityManager activityManager = (ActivityManager) builderContext.getSystemService("activity");
            int memoryClass = activityManager.getMemoryClass();
            // 0x100000 is ApplicationInfo.FLAG_LARGE_HEAP
            int memoryCacheSize = ((builderContext.getApplicationInfo().flags & 0x100000) != 0
                    ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
            builder.h = new q6.b_2(memoryCacheSize);
        }
        // builder.e is set true earlier, so this branch always runs and replaces the memory cache
        // built just above.
        if (builder.e) {
            builder.h = new q6.a_2();
        }
        if (builder.k == null) {
            builder.k = new u6.a_2(builderContext);
        }
        if (builder.l == null) {
            builder.l = new t6.a_2();
        }
        if (builder.m == null) {
            r6.b_2.a_2 optionsBuilder = new r6.b_2.a_2();
            builder.m = new r6.b_2(optionsBuilder);
        }
        d_2 config = new d_2(builder);
        // Lazily creates the shared loader instance
        if (c_2.b == null) {
            // Double-checked locking keeps a single instance when threads race.
            synchronized (c_2.class) {
                if (c_2.b == null) {
                    c_2.b = new c_2();
                }
            }
        }
        c_2.b.a(config);
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        f1.a_2.d(this);
    }

    public String loadTheme() {
        // The default "Shine" matches the default transitionType set in the constructor.
        return getSharedPreferences("theme", 0).getString("current_theme", "Shine");
    }


    public void removeImageAt(int i) {
        // Indices at or past the end are ignored. A negative index still throws from
        // ArrayList.remove. The removed item's count is decremented.
        if (i < this.selectedImages.size()) {
            ArrayList<ImageItem> arrayList = this.selectedImages;
            ImageItem imageItem = arrayList.remove(i);
            imageItem.count--;
        }
    }

    public void setVideoCallback(AudioMetadata videoCallback) {
        // Storing a new callback also clears the busy flag.
        busy = false;
        this.videoCallback = videoCallback;
    }
}
