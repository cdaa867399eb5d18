/*
 * Does the same banner setup as for the music-edit screen, but for the rearrange screen. It
 * creates an AdView in adController, swaps it into adViewContainer, sizes it from the container or
 * screen width, and loads it.
 */
package ralletia;

import android.util.DisplayMetrics;
import android.view.Display;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.activity.ReArrangeActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class BannerSetupRunnableReArrange implements Runnable {
    public final ReArrangeActivity activity;
    public BannerSetupRunnableReArrange(ReArrangeActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        ReArrangeActivity a = activity;
        a.adController = new AdView(a);
        a.adController.setAdUnitId(a.getResources().getString(R.string.admob_Banner));
        // Removing old views first keeps a single banner in the container across repeated runs.
        a.adViewContainer.removeAllViews();
        a.adViewContainer.addView(a.adController);
        Display display = a.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = (float) a.adViewContainer.getWidth();
        // Width 0 means the container is not measured yet, so the screen width in pixels stands
        // in.
        if (adWidthPixels == 0.0f) {
            adWidthPixels = (float) outMetrics.widthPixels;
        }
        // e.g. 720 px at density 2.0 gives 360 dp for the adaptive size request.
        int adWidth = (int) (adWidthPixels / density);
        // An AdView needs its size set before loadAd is called below.
        a.adController.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(a, adWidth));
        AdRequest adsRequest = new AdRequest.Builder().build();
        a.adController.loadAd(adsRequest);
    }
}
