/*
 * Splash screen that plays a loading GIF and waits for a tap on the start view, which
 * PermissionClickListener handles. Permission answers come back to onRequestPermissionsResult,
 * which re-checks the permissions itself. It then either moves on through an ad to
 * StartAppScreenActivity or shows a dialog pointing the user to the app's settings. onResume and
 * onPause edit the shared LocalBroadcastHelper maps directly: receivers maps each receiver to its
 * filter entries, and actions maps each action string to the entries listening for it. Both maps
 * are guarded by locking on receivers, and the two lifecycle methods must stay paired.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;

import java.util.ArrayList;

import broadcast.LocalBroadcastHelper;
import content.ContextPermissions;

public class SplashActivity extends AppCompatActivity {
    public static final int INITIAL_INDEX = 0;
    /**
     * One receiver instance for the activity's lifetime; the same object is the key that onResume
     * adds and onPause removes, so it must not be replaced between them.
     */
    public final UpdateDataReceiver updateReceiver = new UpdateDataReceiver();

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        ImageView imageView = findViewById(R.id.imageView);
        // Glide loads the drawable as an animated GIF into the image view, with the request tied
        // to this activity's lifecycle.
        com.bumptech.glide.Glide.with(this).asGif().load(R.drawable.loding_progress).into(imageView);
        findViewById(R.id.txt_startapp).setOnClickListener(new PermissionClickListener(this));
    }

    // Unregisters the update receiver from the local broadcast registry.
    @Override
    public final void onPause() {
        LocalBroadcastHelper manager = LocalBroadcastHelper.getInstance(this);
        UpdateDataReceiver broadcastReceiver = this.updateReceiver;
        // Both maps are changed under the lock on receivers, the same lock onResume takes, so the
        // two methods cannot interleave their edits.
        synchronized (manager.receivers) {
            // Removing the receiver's key returns all its entries; null means it was never
            // registered or was already removed, and then nothing else changes.
            ArrayList<LocalBroadcastHelper.ReceiverFilter> remove = manager.receivers.remove(broadcastReceiver);
            if (remove != null) {
                for (int size = remove.size() - 1; size >= 0; size--) {
                    LocalBroadcastHelper.ReceiverFilter receiverFilter = remove.get(size);
                    // Each entry is flagged dead as it is dropped, in addition to being unlinked
                    // from the actions map below.
                    receiverFilter.dead = true;
                    for (int i = 0; i < receiverFilter.filter.countActions(); i++) {
                        String action = receiverFilter.filter.getAction(i);
                        ArrayList<LocalBroadcastHelper.ReceiverFilter> arrayList = manager.actions.get(action);
                        if (arrayList != null) {
                            // Walking backwards lets remove(index) run without shifting entries
                            // not yet visited; only entries for this receiver are dropped, and
                            // other receivers' entries for the same action stay.
                            for (int size2 = arrayList.size() - 1; size2 >= 0; size2--) {
                                LocalBroadcastHelper.ReceiverFilter receiverFilter2 = arrayList.get(size2);
                                if (receiverFilter2.receiver == broadcastReceiver) {
                                    receiverFilter2.dead = true;
                                    arrayList.remove(size2);
                                }
                            }
                            // An action whose list is now empty is removed, so the actions map
                            // keeps no empty lists.
                            if (arrayList.size() <= 0) {
                                manager.actions.remove(action);
                            }
                        }
                    }
                }
            }
        }
        super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // The request code and result arrays are not read; the current permission state is checked
        // again instead, using the same version branches as PermissionClickListener.
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (Build.VERSION.SDK_INT >= 33) {
            int imagesPermission = ContextPermissions.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES");
            int videoPermission = ContextPermissions.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO");
            if (imagesPermission == 0 && videoPermission == 0) {
                MyApplication.instance.loadImageBuckets();
                // This callback does what PermissionGrantedCallback does: it opens
                // StartAppScreenActivity and finishes the splash when onComplete runs.
                ads.AdManager.callback = new ads.AdLoadListener() {
                    @Override
                    public final void onComplete() {
                        SplashActivity splashActivity = SplashActivity.this;
                        splashActivity.startActivity(new Intent(splashActivity, StartAppScreenActivity.class));
                        splashActivity.finish();
                    }
                };
                ads.AdManager.show(this);
            } else {
                // If either media permission is still denied, the settings dialog is shown instead
                // of asking again.
                showPermissionDialog();
            }
        } else if (Build.VERSION.SDK_INT < 23) {
            // Below API 23 there is nothing to deny, so this branch always proceeds.
            MyApplication.instance.loadImageBuckets();
            ads.AdManager.callback = new ads.AdLoadListener() {
                @Override
                public final void onComplete() {
                    SplashActivity splashActivity = SplashActivity.this;
                    splashActivity.startActivity(new Intent(splashActivity, StartAppScreenActivity.class));
                    splashActivity.finish();
                }
            };
            ads.AdManager.show(this);
        } else {
            int readPermission = ContextPermissions.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            int writePermission = ContextPermissions.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            // Both legacy storage permissions must be granted; one denied is enough to show the
            // dialog.
            if (readPermission == 0 && writePermission == 0) {
                MyApplication.instance.loadImageBuckets();
                ads.AdManager.callback = new ads.AdLoadListener() {
                    @Override
                    public final void onComplete() {
                        SplashActivity splashActivity = SplashActivity.this;
                        splashActivity.startActivity(new Intent(splashActivity, StartAppScreenActivity.class));
                        splashActivity.finish();
                    }
                };
                ads.AdManager.show(this);
            } else {
                showPermissionDialog();
            }
        }
    }

    // Registers the update receiver for "ACTION_UPDATE_DATA" in the local broadcast registry.
    @Override
    public final void onResume() {
        LocalBroadcastHelper manager = LocalBroadcastHelper.getInstance(this);
        UpdateDataReceiver broadcastReceiver = this.updateReceiver;
        IntentFilter intentFilter = new IntentFilter("ACTION_UPDATE_DATA");
        // Each call adds a fresh ReceiverFilter, so without onPause removing them, repeated
        // resumes would pile up several entries for this receiver and its action.
        synchronized (manager.receivers) {
            LocalBroadcastHelper.ReceiverFilter receiverFilter = new LocalBroadcastHelper.ReceiverFilter(broadcastReceiver, intentFilter);
            ArrayList<LocalBroadcastHelper.ReceiverFilter> arrayList = manager.receivers.get(broadcastReceiver);
            if (arrayList == null) {
                // Capacity 1 fits the single filter added here.
                arrayList = new ArrayList<>(1);
                manager.receivers.put(broadcastReceiver, arrayList);
            }
            arrayList.add(receiverFilter);
            // The filter is indexed under every action it declares (here only ACTION_UPDATE_DATA),
            // so lookups by action find it.
            for (int i = 0; i < intentFilter.countActions(); i++) {
                String action = intentFilter.getAction(i);
                ArrayList<LocalBroadcastHelper.ReceiverFilter> arrayList2 = manager.actions.get(action);
                if (arrayList2 == null) {
                    arrayList2 = new ArrayList<>(1);
                    manager.actions.put(action, arrayList2);
                }
                arrayList2.add(receiverFilter);
            }
        }
        super.onResume();
    }

    // Asks the user to grant the permissions from the app's settings screen.
    public final void showPermissionDialog() {
        // Full-screen dialog whose window background is set to a ColorDrawable of color 0, a fully
        // transparent ARGB value, so only the layout's own drawing shows.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_permission);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        Button button = (Button) dialog.findViewById(R.id.btnLATER);
        Button button2 = (Button) dialog.findViewById(R.id.btnDOES);
        // The later button only closes the dialog, leaving the splash screen waiting for another
        // tap on start.
        button.setOnClickListener(new DismissDialogListener(dialog));
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"InlinedApi"})
            public final void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                // Opens this app's details page in system settings through a package URI built
                // from the package name, where the user can grant the permissions by hand.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                SplashActivity splashActivity = SplashActivity.this;
                intent.setData(Uri.fromParts("package", splashActivity.getPackageName(), null));
                splashActivity.startActivity(intent);
                try {
                    // The toast is posted to the UI thread after the settings screen is launched;
                    // any exception thrown while posting it is ignored.
                    splashActivity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Toast.makeText(SplashActivity.this, "Please Give Permission First !!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        dialog.show();
    }
}
