/*
 * Tests the splash screen's start button with the two media permissions granted or denied. Before
 * each test a fresh empty media folder is registered as the provider's store, so loading albums
 * finds nothing but still leaves a non-null map. With both permissions granted, the tap loads the
 * albums into MyApplication and opens home. When they are denied, the tap requests them, and a
 * denied answer shows a dialog whose button opens this app's system settings page.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * These two permission names are used both to grant or deny them and as the permissions
     * answered in onRequestPermissionsResult.
     */
    static final String[] MEDIA = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        System.setProperty("mediastore.dir", tmp.newFolder("media").getPath());
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
    }

    @Test
    public void startWithPermissionsLoadsAlbumsAndOpensHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.txt_startapp).performClick();
        // Idling runs the work the tap posted, before the albums and the next screen are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(MyApplication.instance.imagesByBucket);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartAppScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedAnswerShowsDialogThatOpensSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MEDIA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.txt_startapp).performClick();
        // Only the missing permissions are asked for, and nothing opens until the answer.
        assertEquals(2, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());

        // -1 is PackageManager.PERMISSION_DENIED, once for each permission.
        splash.onRequestPermissionsResult(123, MEDIA, new int[]{-1, -1});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnDOES).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent targets this app through a package: Uri, and pressing the button
        // closes the dialog.
        assertEquals("package:" + splash.getPackageName(), settings.getData().toString());
        assertTrue(!dialog.isShowing());
    }
}
