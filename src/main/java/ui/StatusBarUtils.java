/*
 * Tints an activity's status bar and shows a rate dialog whose yes button opens the app's store
 * page and writes a flag to shared preferences.
 */
package ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.birthday.photo.annimation.video.maker.editor.song.R;

/**
 * Status bar tint and the rate-app question.
 */
public final class StatusBarUtils {
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The status bar colour is only drawn when the window draws the system bar backgrounds
        // itself, so this flag must be set first.
        window.addFlags(0x80000000); // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.setStatusBarColor(color);
    }

    /**
     * Asks the user to rate the app; yes opens its store page and stores SP_KEY_RATE_APP false in
     * the SP_RATE_LIBRARY preferences that the share screen reads.
     */
    public static void showRateDialog(final Activity activity, int color) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String page = "market://details?id=" + activity.getPackageName();
                        // The market scheme needs an installed store app to handle it; when
                        // starting that throws, the same page is opened as a web address.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
                        } catch (Exception e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                        // The flag is written after either page opens.
                        activity.getSharedPreferences("SP_RATE_LIBRARY", 0).edit().putBoolean("SP_KEY_RATE_APP", false).apply();
                    }
                })
                .setNegativeButton(R.string.rate_no, null)
                .create();
        dialog.show();
        // The dialog's buttons exist only after show has built them, so they are recoloured after
        // that call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
    }
}
