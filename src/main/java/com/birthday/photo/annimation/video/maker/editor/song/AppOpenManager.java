/*
 * Watches every activity's start and stop to tell when the app comes to the front, and at that
 * moment shows an app-open ad if one is loaded. The constructor registers the callbacks and starts
 * the first load. fetchAd keeps at most one ad or one request at a time, and each show, dismissal,
 * failed show and skipped show asks for the next ad. The loading and showing flags and the held ad
 * are the state these callbacks share.
 */
package com.birthday.photo.annimation.video.maker.editor.song;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bramerel.animation.effect.video.apps.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad when the app comes to the front and one is loaded; loads the next one.
 */
public final class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private AppOpenAd appOpenAd;
    private boolean loading;
    private boolean showing;
    private int startedActivities;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    private void fetchAd() {
        // A load already running or an ad already held makes this a no-op, so repeated calls are
        // cheap.
        if (loading || appOpenAd != null) {
            return;
        }
        loading = true;
        AppOpenAd.load(application, MyApplication.Admob_Appopen_ID, new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        loading = false;
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        loading = false;
                    }
                });
    }

    private void showAdIfAvailable(Activity activity) {
        if (showing || appOpenAd == null) {
            fetchAd();
            return;
        }
        AppOpenAd ad = appOpenAd;
        // The ad is taken out of the field before showing, so it is shown at most once.
        appOpenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                showing = false;
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                showing = false;
                fetchAd();
            }
        });
        // showing is set before the ad opens, so an activity start during the ad cannot trigger a
        // second ad.
        showing = true;
        ad.show(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first started activity means the app has come to the front.
        if (startedActivities++ == 0) {
            showAdIfAvailable(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Android starts the next activity before it stops the previous one, so moving between
        // screens takes the count from 1 to 2 and back to 1, never through 0. Only leaving every
        // screen brings it to 0.
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
