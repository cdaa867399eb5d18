/*
 * Keeps one interstitial and one pending callback in static fields that every caller shares.
 * show() either runs the callback at once and starts a load when nothing is loaded, or shows the
 * ad and runs the callback when the ad closes or fails to show, then loads the next one. Loading
 * only begins from show(), so the first call finds no ad unless interstitialAd was set elsewhere.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Shows an interstitial between screens. The callback set before show() runs exactly once: after
 * the ad closes, or at once when no ad is loaded.
 */
public final class AdManager {
    public static AdLoadListener callback;
    public static InterstitialAd interstitialAd;
    private static boolean loading;

    public static void show(Activity activity) {
        InterstitialAd ad = interstitialAd;
        if (ad == null) {
            runCallback();
            load(activity);
            return;
        }
        // The field is cleared before showing, so a second show() during this one cannot reuse the
        // same ad.
        interstitialAd = null;
        final Context context = activity.getApplicationContext();
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                runCallback();
                load(context);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                runCallback();
                load(context);
            }
        });
        ad.show(activity);
    }

    private static void runCallback() {
        // The callback is taken and cleared before it runs, so a listener that sets a new callback
        // or calls show() again is not wiped out afterwards.
        AdLoadListener listener = callback;
        callback = null;
        if (listener != null) {
            listener.onComplete();
        }
    }

    private static void load(Context context) {
        // Only one request runs at a time; the flag is reset on both load outcomes.
        if (loading) {
            return;
        }
        loading = true;
        InterstitialAd.load(context, context.getString(R.string.admob_Interstitial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loading = false;
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
            }
        });
    }
}
