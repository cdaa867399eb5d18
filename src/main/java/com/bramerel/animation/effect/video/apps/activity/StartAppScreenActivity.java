/*
 * Home screen that sends each menu tap into a flow. The flows are: picking a video to copy into
 * the app's video folder and trim, picking and square-cropping one photo for preview, opening
 * multi-photo selection, listing created videos, sharing, rating, or the privacy policy. The photo
 * flows first check for theme8/thumb.png under themeRootDir. When it is missing, ThemeCopyTask
 * copies the bundled theme zips and unpacks theme8 behind a progress dialog, then resumes the flow
 * recorded in selectedOptionId. Picker results return through onActivityResult, which chains the
 * gallery pick into a UCrop session and the crop output into the preview. While a photo-video
 * service is running, the screen only forwards to the progress activity.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.birthday.photo.annimation.video.maker.editor.song.PrivacyPolicyActivity;
import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.pritatra.squreblur.activity.CropVideoActivity;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.service.MultiPhotoSaveService;
import com.bramerel.animation.effect.video.apps.service.MultiPhotoVideoService;
import com.yalantis.ucrop.UCrop;

import ads.NativeAdHelper;
import ui.StatusBarUtils;
import storage.FileStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StartAppScreenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the video picker, matched in onActivityResult; the image picker uses the
     * literal 1008 instead.
     */
    public final int pickVideoRequestCode = 1;
    public LinearLayout firstRow, secondRow;
    /**
     * Shared between the click handlers, onActivityResult and the two AsyncTasks:
     * selectedVideoPath is set before VideoCopyTask runs, which then fills videoFileName, and
     * themeRootDir is set in onCreate before any click can read it.
     */
    public String croppedImagePath, selectedVideoPath, videoFileName, themeRootDir;
    public File videoDir;
    /**
     * Created and shown in onCreateDialog for dialog id 0; VideoCopyTask keeps its own separate
     * dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Resource id of the last tapped menu entry; ThemeCopyTask reads it after copying to decide
     * which flow to continue.
     */
    public int selectedOptionId;

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either photo-video service is still working, the screen hands over to the progress
        // activity without animation and finishes before inflating its layout, so none of the
        // fields below are set on that path.
        boolean serviceRunning = MyApplication.isServiceRunning(this, MultiPhotoVideoService.class) || MyApplication.isServiceRunning(this, MultiPhotoSaveService.class);
        if (serviceRunning) {
            startActivity(new Intent(this, MultiPhotoProgressActivity.class));
            overridePendingTransition(0, 0);
            finish();
            return;
        }
        setContentView(R.layout.startappscreen);
        // Folder the theme zips are copied into and theme8 is unpacked under; every thumb.png
        // check builds its path from it.
        this.themeRootDir = FileStorage.getThemesDir(this).getAbsolutePath();
        try {
            // Any exception while loading the native ad is swallowed so the menu still comes up.
            NativeAdHelper.load(this, findViewById(R.id.NativeAdsLarge), findViewById(R.id.nativeAds),
                    (NativeAdView) getLayoutInflater().inflate(R.layout.nativeads_template_view, null));
        } catch (Exception ignored) {
        }
        findViewById(R.id.lin_SinglePhoto).setOnClickListener(this);
        findViewById(R.id.MyCreationVideoView).setOnClickListener(this);
        findViewById(R.id.CreateLoveVideoEffect).setOnClickListener(this);
        findViewById(R.id.lin_multiplepic).setOnClickListener(this);
        findViewById(R.id.rateApp).setOnClickListener(this);
        findViewById(R.id.shareapp).setOnClickListener(this);
        findViewById(R.id.PrivacyPolicyGo).setOnClickListener(this);
        this.firstRow = (LinearLayout) findViewById(R.id.lin_1);
        this.secondRow = (LinearLayout) findViewById(R.id.lin_2);
        // Each row is three equal square cells wide: with a 1080 px screen, (1080 - 50) / 3 = 343
        // by integer division, so the row is 1029 px wide and 343 px high. The system display
        // metrics are used, not the activity window's.
        this.firstRow.getLayoutParams().width = ((Resources.getSystem().getDisplayMetrics().widthPixels - 50) / 3) * 3;
        this.firstRow.getLayoutParams().height = (Resources.getSystem().getDisplayMetrics().widthPixels - 50) / 3;
        this.secondRow.getLayoutParams().width = ((Resources.getSystem().getDisplayMetrics().widthPixels - 50) / 3) * 3;
        this.secondRow.getLayoutParams().height = (Resources.getSystem().getDisplayMetrics().widthPixels - 50) / 3;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.PrivacyPolicyGo:
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(intent);
                // This screen finishes after opening the privacy policy, so leaving that screen
                // does not return here.
                finish();
                return;
            case R.id.rateApp:
                try {
                    StatusBarUtils.showRateDialog(this, getResources().getColor(R.color.colorAccent));
                } catch (Exception ignored) {
                }
                return;
            case R.id.shareapp:
                try {
                    Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.setType("text/plain");
                    // The shared text is the app name, a fixed prompt line and the store link
                    // built from this package name.
                    String sAux = getResources().getString(R.string.app_name) + ":-\nPlease download via below link. \n";
                    String link = "https://play.google.com/store/apps/details?id=";
                    sAux = sAux + link + getPackageName();
                    intent2.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                    startActivity(intent2);
                    return;
                } catch (Exception ignored) {
                    // Any exception while building or starting the share intent, such as no app
                    // handling text/plain, only shows a toast.
                    Toast.makeText(getApplicationContext(), "Error , Please try Again", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.CreateLoveVideoEffect:
                // Recorded even though ThemeCopyTask does not act on this id; the picked video
                // returns under pickVideoRequestCode.
                this.selectedOptionId = R.id.CreateLoveVideoEffect;
                Intent loadVideo = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                loadVideo.setType("video/*");
                startActivityForResult(loadVideo, pickVideoRequestCode);
                return;
            case R.id.lin_SinglePhoto:
                selectedOptionId = R.id.lin_SinglePhoto;
                // thumb.png inside theme8 serves as the marker that the theme archives were
                // already copied and unpacked; without it the theme copy runs first and its
                // onPostExecute opens this same picker.
                File themeThumbFile = new File(this.themeRootDir + "/theme8/thumb.png");
                if (themeThumbFile.isFile()) {
                    Intent openGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // 1008 is the request code onActivityResult checks to start the square crop.
                    startActivityForResult(openGalleryIntent, 1008);
                    return;
                }
                new ThemeCopyTask().execute("");
                return;
            case R.id.lin_multiplepic:
                selectedOptionId = R.id.lin_multiplepic;
                File themeThumbFile2 = new File(this.themeRootDir + "/theme8/thumb.png");
                if (themeThumbFile2.isFile()) {
                    // Resets the application-wide ready flag and video callback before the
                    // selection screen opens, the same steps ThemeCopyTask and
                    // VideoCreationActivity take before launching it.
                    MyApplication.ready = false;
                    MyApplication.instance.setVideoCallback(null);
                    Intent multiPhotoIntent = new Intent(this, MultiPhotoSelectionActivity.class);
                    startActivity(multiPhotoIntent);
                    return;
                }
                new ThemeCopyTask().execute("");
                return;
            case R.id.MyCreationVideoView:
                selectedOptionId = R.id.MyCreationVideoView;
                Intent intent3 = new Intent(this, VideoCreationActivity.class);
                startActivity(intent3);
                return;
            default:
                return;
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public final void onBackPressed() {
        // Back never calls the superclass, so the screen is left only through Yes, which runs
        // finishAffinity to close this activity and those below it in the task sharing its
        // affinity; No just cancels the dialog.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure want to Exit ?");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @SuppressLint("InlinedApi")
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        finishAffinity();
                    } catch (Exception ignored) {
                    }
                }
            });
            builder.setNegativeButton("No", new DialogCancelListener());
            builder.create().show();
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public final Dialog onCreateDialog(int dialogId) {
        // Only id 0 is handled; ThemeCopyTask shows and dismisses it through showDialog(0) and
        // dismissDialog(0). The dialog is shown here as well as returned.
        switch (dialogId) {
            case 0: {
                progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
                progressDialog.setTitle("Set Animation Theme.");
                progressDialog.setMessage("Please wait & Be Patient. Theme Size is above 5 MB. Video Theme Animation May take some time.");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;
            }
            default:
                return null;
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore _data column. When the resolver
     * returns no cursor, no row or no path, the URI's own path is returned instead.
     */
    public final String getPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return contentUri.getPath();
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no _data
        // column, and it is not caught here.
        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        cursor.close();
        return path != null ? path : contentUri.getPath();
    }

    @Override
    public final void onResume() {
        // Logs memory figures on every return to the screen, before the superclass resume.
        MyApplication.logFreeMemory();
        MyApplication.logHeapUsage();
        super.onResume();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,  data);
        // A cancelled picker or crop stops here, so the branches below only see other result
        // codes.
        if (resultCode == RESULT_CANCELED) {
            Log.d("what", "cancle");
            return;
        }
        if (requestCode == pickVideoRequestCode) {
            Log.d("what", "gale");
            // The picked content URI is turned into a file path, and VideoCopyTask copies that
            // file on a background thread.
            if (data != null) {
                this.selectedVideoPath = getPathFromUri(data.getData());
                new VideoCopyTask().execute();
            }
        }
        // -1 is RESULT_OK. The crop writes CropImage.jpg into the cache folder at a fixed 1:1
        // aspect and at most 480 by 480 px, and its result comes back to this method under UCrop's
        // own request code.
        if (requestCode == 1008 && resultCode == -1 && data != null) {
            // Crop the picked image to a square JPEG before previewing it
            String imageFileName = "CropImage.jpg";
            UCrop crop = UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), imageFileName)))
                    .withAspectRatio(1.0f, 1.0f)
                    .withMaxResultSize(480, 480);
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            crop.withOptions(options).start(this);
        } else if (data != null) {
            // Every other result with data reaches here, including the video pick handled above;
            // UCrop.getOutput gives null when the intent carries no crop output, so only a
            // finished crop goes on.
            Uri output = UCrop.getOutput(data);
            if (output != null) {
                this.croppedImagePath = getPathFromUri(output);
                File imageFile = new File(this.themeRootDir + "/theme8/thumb.png");
                if (imageFile.isFile()) {
                    Intent previewIntent = new Intent(this, EkloPhotoPreviewActivity.class);
                    previewIntent.putExtra("strIMagePath", this.croppedImagePath);
                    startActivity(previewIntent);
                    return;
                }
                // When theme8 is still missing, the theme copy runs; with selectedOptionId still
                // holding lin_SinglePhoto from the tap, its onPostExecute opens the image picker
                // again rather than the preview.
                new ThemeCopyTask().execute("");
            }
        }
    }

    /**
     * Extracts every entry of zipFile under targetDirectory, keeping each entry's relative path
     * and creating parent folders as needed; directory entries only create folders. The archive
     * file is deleted in the finally block whether extraction finished or threw.
     */
    public static void unzipFile(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                ZipEntry ze = zis.getNextEntry();
                if (ze == null) {
                    break;
                }
                File file = new File(targetDirectory, ze.getName());
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // A folder that is missing and that mkdirs cannot create aborts the whole
                // extraction with FileNotFoundException.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (ze.isDirectory()) {
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while (true) {
                        // Each entry is streamed in 8 KB chunks; read returns -1 at the end of the
                        // current entry, not of the archive.
                        int count = zis.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
            if (zipFile.isFile()) {
                zipFile.delete();
            }
        }
    }

    /**
     * Copies src to dst in 1 KB chunks, overwriting dst; try-with-resources closes both streams
     * even when a read or write throws, and the IOException reaches the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            byte[] buffer = new byte[1024];
            int length;

            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    // Copies the bundled theme archives out of the assets and unpacks theme8
    public static void copyThemeAssets(StartAppScreenActivity activity) {
        // Called from ThemeCopyTask.doInBackground, so all this file work runs off the main
        // thread.
        try {
            File themeDir = new File(activity.themeRootDir);
            if (!themeDir.exists()) {
                themeDir.mkdirs();
            }
            AssetManager assetManager = activity.getApplicationContext().getAssets();
            String[] assetFiles = assetManager.list("theme");
            for (String assetFile : assetFiles) {
                // Any asset name containing .zip anywhere is copied, each under the same name
                // directly in themeRootDir.
                if (assetFile.indexOf(".zip") != -1) {
                    InputStream inputStream = assetManager.open("theme/" + assetFile);
                    // The buffer size comes from available() and is filled by a single read call.
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    FileOutputStream fileOutputStream = new FileOutputStream(activity.themeRootDir + "/" + assetFile);
                    fileOutputStream.write(buffer);
                    fileOutputStream.close();
                }
            }
            // Only theme8.zip is unpacked, into themeRootDir/theme8, and unzipFile then deletes
            // that zip. An IOException anywhere is printed and swallowed, so ThemeCopyTask goes on
            // with its flow even if thumb.png was never produced.
            unzipFile(new File(activity.themeRootDir + "/theme8.zip"), new File(activity.themeRootDir + "/theme8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class VideoCopyTask extends AsyncTask<String, String, Integer> {
        public ProgressDialog progressDialog;

        public void onCancelled() {
            super.onCancelled();
        }

        public void onPreExecute() {
            this.progressDialog = new ProgressDialog(StartAppScreenActivity.this);
            this.progressDialog.setMessage("Please Wait...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        public Integer doInBackground(String... strArr) {
            StartAppScreenActivity.this.videoDir = new File(FileStorage.getVideoDir(StartAppScreenActivity.this).getAbsolutePath());
            if (!StartAppScreenActivity.this.videoDir.exists()) {
                StartAppScreenActivity.this.videoDir.mkdirs();
            }
            // The target name is the part after the last slash with every space removed, so
            // Movies/My clip.mp4 becomes Myclip.mp4; an earlier copy with the same cleaned name is
            // overwritten.
            StartAppScreenActivity.this.videoFileName = StartAppScreenActivity.this.selectedVideoPath.substring(StartAppScreenActivity.this.selectedVideoPath.lastIndexOf("/") + 1);
            StartAppScreenActivity.this.videoFileName = StartAppScreenActivity.this.videoFileName.replace(" ", "");
            try {
                Log.d("PathVideo123", StartAppScreenActivity.this.videoDir.getAbsolutePath() + "/" + StartAppScreenActivity.this.videoFileName);
                StartAppScreenActivity.copyFile(new File(StartAppScreenActivity.this.selectedVideoPath), new File(StartAppScreenActivity.this.videoDir.getAbsolutePath() + "/" + StartAppScreenActivity.this.videoFileName));
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return 1;
            }
        }

        public void onPostExecute(Integer num) {
            super.onPostExecute(num);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Log.d("PathVideo", StartAppScreenActivity.this.selectedVideoPath);
            // A failed copy leaves no video to trim.
            if (num != 0) {
                Toast.makeText(StartAppScreenActivity.this, "Please try again...", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(StartAppScreenActivity.this, CropVideoActivity.class);
            // The extra passes the copied file's path, rebuilt from videoDir and videoFileName as
            // in doInBackground, not the original pick.
            intent.putExtra("selectedVideoPath", StartAppScreenActivity.this.videoDir.getAbsolutePath() + "/" + StartAppScreenActivity.this.videoFileName);
            StartAppScreenActivity.this.startActivity(intent);
        }
    }

    /**
     * Copies and unpacks the bundled themes off the main thread while dialog id 0 is shown, then
     * continues whichever photo flow selectedOptionId names; for any other id it only closes the
     * dialog.
     */
    public final class ThemeCopyTask extends AsyncTask<String, Integer, String> {

        public void onPreExecute() {
            super.onPreExecute();
            StartAppScreenActivity.this.showDialog(0);
        }

        public String doInBackground(String... strArr) {
            StartAppScreenActivity.copyThemeAssets(StartAppScreenActivity.this);
            return null;
        }

        public void onPostExecute(String str) {
            StartAppScreenActivity.this.dismissDialog(0);
            // Same launch steps as the direct lin_multiplepic tap, including the ready flag and
            // callback reset.
            if (selectedOptionId == R.id.lin_multiplepic) {
                MyApplication.ready = false;
                MyApplication.instance.setVideoCallback(null);
                Intent intent = new Intent(StartAppScreenActivity.this, MultiPhotoSelectionActivity.class);
                StartAppScreenActivity.this.startActivity(intent);
            } else if (selectedOptionId == R.id.lin_SinglePhoto) {
                Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                StartAppScreenActivity.this.startActivityForResult(intent2, 1008);
            }
        }
    }

    /**
     * Both onCreateView overrides only delegate to the superclass.
     */
    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public final View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }
}
