/*
 * Checks StatusBarUtils on a Robolectric activity: setColor sets the window's status bar colour,
 * and a positive answer in the rate dialog opens the store page for the app's package, stores the
 * answer and closes the dialog.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatusBarUtilsTest {
    @Test
    public void rateYesOpensStorePageAndStoresTheAnswer() {
        // setup() drives the activity through create, start and resume, so it has a window and can
        // show dialogs.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatusBarUtils.setColor(activity, Color.RED);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());

        StatusBarUtils.showRateDialog(activity, Color.RED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the click before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // The default passed is true, so reading false proves that a false value was actually
        // written under this key.
        assertFalse(activity.getSharedPreferences("SP_RATE_LIBRARY", 0).getBoolean("SP_KEY_RATE_APP", true));
        assertFalse(dialog.isShowing());
    }
}
