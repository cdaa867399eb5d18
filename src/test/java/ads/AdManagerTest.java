/*
 * Robolectric tests that AdManager runs its completion callback once when no interstitial is
 * available, and that NativeAdHelper hides both containers when no native ad loads.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Counts callback runs; JUnit makes a fresh instance per test, so it starts at 0.
     */
    private int runs;

    @Test
    public void callbackRunsExactlyOnceWhenNoAdIsLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.callback = new AdLoadListener() {
            @Override
            public void onComplete() {
                runs++;
            }
        };

        // With nothing loaded, the first show runs the callback at once, before the looper is
        // idled.
        AdManager.show(activity);
        assertEquals(1, runs);

        // The interstitial load answers "no fill"; neither that nor a second show runs it again.
        shadowOf(Looper.getMainLooper()).idle();
        AdManager.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs);
    }

    @Test
    public void nativeAdHidesBothContainersWhenNoAdComes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout large = new FrameLayout(activity);
        FrameLayout small = new FrameLayout(activity);
        NativeAdView template = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.nativeads_template_view, null);

        NativeAdHelper.load(activity, large, small, template);
        // Idles the main looper so the posted load result is handled before the containers are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, large.getVisibility());
        assertEquals(View.GONE, small.getVisibility());
    }
}
