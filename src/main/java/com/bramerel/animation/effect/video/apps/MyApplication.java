/*
 * Application subclass that starts the ads SDK and the image loader at launch, records the first
 * launch time, and holds state shared across screens. That state lives in static fields and in
 * instance fields reached through the static instance. loadImageBuckets reads device images from
 * MediaStore into albums keyed by bucket id, and clearCache drops that data and the selection and
 * then rebuilds it. Progress screens register themselves as progressListener while resumed, so
 * video progress reaches whichever screen is visible through this object. It also has logging
 * helpers for memory use and a check for a running service.
 */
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
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import theme.AssetPreparer;

import preferences.PreferencesHelper;

import storage.FileStorage;
import storage.StorageChecker;

import model.AudioMetadata;
import model.ImageItem;

import listener.ProgressListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class MyApplication extends MultiDexApplication {
    public static Boolean load = false;
    public static MyApplication instance = null;
    public static String Admob_Appopen_ID = null;
    public static String lastScreen = "";
    public static String selectedPath = null;
    public static boolean isSaving = false;
    public static String currentTheme = null;
    public static boolean isFirst = false;
    public static boolean ready = false;
    public static String lastPath = null;
    public ArrayList<String> bucketIds;
    public String firstBucketId = "";
    public HashMap<String, ArrayList<ImageItem>> imagesByBucket;
    public ProgressListener progressListener;
    public String frameFolder = "none";
    public String selectedEffect = "none";
    public float transitionDuration = 8.0f;
    public float imageDuration = 8.0f;
    public boolean cancelled = false;
    public boolean busy = false;
    /**
     * Integer.MAX_VALUE by default, so no limit applies until another value is set.
     */
    public int maxImages = Integer.MAX_VALUE;
    public float zoomLevel = 2.0f;
    public AudioMetadata videoCallback;
    /**
     * Final, so clearCache and removeImageAt change this one list in place rather than replacing
     * it.
     */
    public final ArrayList<ImageItem> selectedImages;
    public AssetPreparer transitionType;
    /**
     * Looks for a running service whose class name equals cls.getName(), checking each entry until
     * one matches. On newer Android versions getRunningServices reports only the caller's own
     * services, which is enough for checking this app's services.
     */
    public static boolean isServiceRunning(final Context context, final Class<?> cls) {
        Iterator<RunningServiceInfo> iterator = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
        while (iterator.hasNext()) {
            if (cls.getName().equals(iterator.next().service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    public ArrayList<String> recentPaths = new ArrayList<>();

    /**
     * Converts bytes to MB by dividing by 1048576, so 3145728 bytes logs as 3.00. The Java heap
     * figures are integer-divided before formatting, so they always end in .00, while the native
     * heap figures keep two real decimals.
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
     * Estimates the room left as max Java heap minus used Java heap (total - free), minus native
     * allocated bytes, logged in MB. For example, max 256 MB, total 64 MB, free 16 MB and native
     * 40 MB give 256 - 48 - 40 = 168.
     */
    public static void logFreeMemory() {
        Log.e("TAG", "free memory own method = " + ((Double.valueOf(Runtime.getRuntime().maxMemory()) - (Double.valueOf(Runtime.getRuntime().totalMemory()) - Double.valueOf(Runtime.getRuntime().freeMemory()))) - Double.valueOf(Debug.getNativeHeapAllocatedSize())) / 1048576.0);
    }

    public MyApplication() {
        this.recentPaths = new ArrayList<String>();
        this.imagesByBucket = null;
        this.selectedImages = new ArrayList<>();
        // Shine matches the default that loadTheme returns when no theme is stored.
        this.transitionType = AssetPreparer.Shine;
    }

    /**
     * Empties the recent paths and the selection, drops the album map, and asks for garbage
     * collection before loadImageBuckets queries MediaStore again.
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
            // Taken from the newest row, so it is the album of the most recent image.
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
                    ArrayList<ImageItem> items = this.imagesByBucket.get(bucketId);
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    item.bucketName = bucketName;
                    items.add(item);
                    // The put is needed because a list created on the line above is not in the map
                    // yet.
                    this.imagesByBucket.put(bucketId, items);
                }
            } while (query.moveToNext());
        }
        query.close();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Admob_Appopen_ID = getResources().getString(R.string.admob_app_open);
        MobileAds.initialize(this, new InitCompleteListener());
        new AppOpenManager(this);
        SharedPreferences preferences = PreferencesHelper.getPreferences(getApplicationContext());
        // The timestamp is written only once, so later launches keep the time of the first launch
        // in epoch milliseconds.
        if (!preferences.contains("FIRST_LAUNCH")) {
            preferences.edit().putLong("FIRST_LAUNCH", new Date().getTime()).apply();
        }

        // Set before the bucket load and image loader setup, so code reaching
        // MyApplication.instance after onCreate finds this object.
        instance = this;
        FileStorage.setRootDir(getExternalFilesDir(null).getAbsolutePath());
        try {
            PreferenceManager.getDefaultSharedPreferences(this);
            // Below API 23 storage access needs no runtime grant. On newer versions, buckets load
            // only when StorageChecker.check returns 0. Any exception is swallowed, so startup
            // continues with bucketIds left null.
            if (Build.VERSION.SDK_INT < 23 || StorageChecker.check(this) == 0) {
                loadImageBuckets();
            }
        } catch (Exception ignored) {
        }

        // Image loader setup: 3 threads, 50 MB disk cache, then the shared loader is initialized
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(52428800)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // The shared ImageLoader must be initialized before any screen uses it, and
        // Application.onCreate runs before any activity. LIFO loads the most recently requested
        // images first.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context is attached, before
        // onCreate runs.
        MultiDex.install(this);
    }

    public String loadTheme() {
        // Returns "Shine" when no theme has been saved.
        return getSharedPreferences("theme", MODE_PRIVATE).getString("current_theme", "Shine");
    }


    /**
     * An index at or past the end of the list is ignored. Otherwise the item leaves the selection
     * and its count drops by one.
     */
    public void removeImageAt(int i) {
        if (i < this.selectedImages.size()) {
            ImageItem imageItem = this.selectedImages.remove(i);
            imageItem.count--;
        }
    }

    public void setVideoCallback(AudioMetadata videoCallback) {
        // Clears the busy flag before storing the new callback.
        busy = false;
        this.videoCallback = videoCallback;
    }
}
