/*
 * Requests one native ad and copies its headline, body, call-to-action text and icon into the
 * given NativeAdView. It then registers those views, binds the ad and moves the template into one
 * of two containers. The container shown depends only on whether the ad's body is null, and the
 * other one is hidden. When loading fails, both containers are hidden, so neither takes up space.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads a native ad into the template and shows it in the large container when the ad has a body
 * text, else in the small one; both containers are hidden when no ad comes.
 */
public final class NativeAdHelper {
    public static void load(final Activity activity, final ViewGroup large, final ViewGroup small, final NativeAdView template) {
        AdLoader loader = new AdLoader.Builder(activity, activity.getString(R.string.admob_Native))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // An ad that arrives after the activity has started finishing is destroyed
                        // instead of being bound to views that are going away.
                        if (activity.isFinishing()) {
                            ad.destroy();
                            return;
                        }
                        TextView headline = template.findViewById(R.id.ad_headline);
                        TextView body = template.findViewById(R.id.ad_body);
                        TextView action = template.findViewById(R.id.ad_call_to_action);
                        ImageView icon = template.findViewById(R.id.ad_app_icon);
                        headline.setText(ad.getHeadline());
                        body.setText(ad.getBody());
                        action.setText(ad.getCallToAction());
                        // When the ad has no icon, the image view keeps whatever it already
                        // showed.
                        if (ad.getIcon() != null) {
                            icon.setImageDrawable(ad.getIcon().getDrawable());
                        }
                        template.setHeadlineView(headline);
                        template.setBodyView(body);
                        template.setCallToActionView(action);
                        template.setIconView(icon);
                        // setNativeAd comes after the asset views are registered, so the ad view
                        // knows which view carries which asset.
                        template.setNativeAd(ad);
                        ViewGroup shown = ad.getBody() != null ? large : small;
                        ViewGroup hidden = shown == large ? small : large;
                        // Clearing the chosen container first keeps a later load from stacking a
                        // second view in it.
                        shown.removeAllViews();
                        shown.addView(template);
                        shown.setVisibility(View.VISIBLE);
                        hidden.setVisibility(View.GONE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        large.setVisibility(View.GONE);
                        small.setVisibility(View.GONE);
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }
}
