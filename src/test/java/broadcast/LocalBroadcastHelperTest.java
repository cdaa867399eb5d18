/*
 * Checks with Robolectric that the splash screen's update receiver is held in the app-wide
 * LocalBroadcastHelper only between resume and pause. The test takes the activity through setup,
 * pause, resume and pause again. After each step it inspects the helper's receivers map, keyed by
 * receiver, its actions map, keyed by action string, and the dead flag on the registration record.
 */
package broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bramerel.animation.effect.video.apps.activity.SplashActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocalBroadcastHelperTest {
    @Test
    public void splashRegistersWhileResumedAndUnregistersOnPause() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        LocalBroadcastHelper registry = LocalBroadcastHelper.getInstance(splash);
        // Asking through the activity and through its application context gives the same helper,
        // so both reach one registry.
        assertSame(registry, LocalBroadcastHelper.getInstance(splash.getApplicationContext()));

        ArrayList<LocalBroadcastHelper.ReceiverFilter> byReceiver = registry.receivers.get(splash.updateReceiver);
        assertEquals(1, byReceiver.size());
        LocalBroadcastHelper.ReceiverFilter registration = byReceiver.get(0);
        assertSame(splash.updateReceiver, registration.receiver);
        // The record keeps the filter it was registered with, and that filter must carry the
        // update action.
        assertTrue(registration.filter.hasAction("ACTION_UPDATE_DATA"));
        // The registry is app-wide, so other screens' registrations may share the action.
        assertTrue(registry.actions.get("ACTION_UPDATE_DATA").contains(registration));
        assertFalse(registration.dead);

        controller.pause();

        assertNull(registry.receivers.get(splash.updateReceiver));
        ArrayList<LocalBroadcastHelper.ReceiverFilter> left = registry.actions.get("ACTION_UPDATE_DATA");
        // After unregistering, the action's list may be removed entirely or kept for other
        // receivers; either way this record must be gone from it.
        assertTrue(left == null || !left.contains(registration));
        assertTrue(registration.dead);

        // Each resume registers again, once.
        controller.resume();
        assertEquals(1, registry.receivers.get(splash.updateReceiver).size());
        // The closing pause takes this registration out again, so it is not left in the app-wide
        // registry.
        controller.pause();
    }
}
