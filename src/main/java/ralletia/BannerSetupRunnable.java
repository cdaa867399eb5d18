/*
 * Builds an adaptive banner ad for the music-edit screen and puts it in that activity's ad
 * container. It sizes the ad to the container's width in density-independent pixels, then requests
 * it.
 */
package ralletia;

import android.util.DisplayMetrics;
import android.view.Display;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.activity.AddMusicEditActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class BannerSetupRunnable implements Runnable {

    public final AddMusicEditActivity activity;

    public BannerSetupRunnable(AddMusicEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AddMusicEditActivity a = activity;
        a.bannerAd = new AdView(a);
        a.bannerAd.setAdUnitId(a.getResources().getString(R.string.admob_Banner));
        // Clearing the container first means it holds only this new banner if run is called again.
        a.adContainer.removeAllViews();
        a.adContainer.addView(a.bannerAd);

        Display display = a.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = (float) a.adContainer.getWidth();
        // A container that has not been laid out yet reports width 0, so the full screen width is
        // used instead.
        if (adWidthPixels == 0.0f) {
            adWidthPixels = (float) outMetrics.widthPixels;
        }
        // Converts pixels to dp, e.g. 1080 px at density 2.75 gives 392.7, which the cast
        // truncates to 392.
        int adWidth = (int) (adWidthPixels / density);
        a.bannerAd.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(a, adWidth));
        AdRequest adsRequest = new AdRequest.Builder().build();
        a.bannerAd.loadAd(adsRequest);
    }
}
