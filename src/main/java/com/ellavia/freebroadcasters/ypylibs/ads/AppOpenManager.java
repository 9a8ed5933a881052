/*
 * Loads and shows full-screen app open ads through the Google Mobile Ads AppOpenAd API, and
 * decides when showing is allowed. The constructor registers for activity lifecycle callbacks,
 * which keep currentActivity pointing at the latest started or resumed activity, the one the ad is
 * shown over. After setObserving(true) adds the object to the process lifecycle, each
 * process-level ON_START calls showAdIfAvailable when an ad is loaded, under four hours old and
 * not already showing. loadAd fills appOpenAd and records loadTime; dismissing a shown ad clears
 * it and starts the next load, so loading and showing alternate.
 */
package com.ellavia.freebroadcasters.ypylibs.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ellavia.freebroadcasters.XRadioApplication;
import com.ellavia.freebroadcasters.XRadioSplashActivity;

import java.util.Date;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Written by onActivityStarted and onActivityResumed, cleared by onActivityDestroyed, and read
     * by showAdIfAvailable as the activity to show the ad over.
     */
    public Activity currentActivity;
    public String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Wall-clock milliseconds of the last successful load; it stays 0 until the first ad arrives.
     */
    private long loadTime = 0;
    /**
     * Static, so one flag is shared by every AppOpenManager instance rather than held per object.
     */
    private static boolean isShowingAd = false;
    /**
     * Mirrors whether this object is registered with the process lifecycle; onStart also requires
     * it to be true.
     */
    private boolean observing = false;
    private final XRadioApplication application;
    /**
     * Becomes true on the first showAdIfAvailable call; after that, calls made while the splash
     * activity is current return early.
     */
    private boolean splashShown = false;


    public AppOpenManager(XRadioApplication application) {
        this.application = application;

        this.application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // All three conditions must hold, so an ad already on screen is never started a second
        // time and nothing is shown while not observing.
        if (!isShowingAd &&
                isAdAvailable() &&
                observing
        ) {
            showAdIfAvailable();
        }
        Log.d("AppOpenManager", "onStart from app ad");
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setObserving(boolean observing) {
        // Only a change of state touches the lifecycle, so repeated calls with the same value
        // neither add the observer twice nor remove it twice.
        if (observing && !this.observing) {
            this.observing = true;
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } else if (!observing && this.observing) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        }
        this.observing = observing;
    }

    /**
     * Check if ad was loaded less than n hours ago.
     */
    private boolean isAdFresh(long hours) {
        // Example: with hours = 4 the limit is 4 * 3600000 = 14400000 ms, so an ad loaded 14400001
        // ms ago is stale. While loadTime is still 0, the difference is the whole current epoch
        // time, far beyond that limit.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

    public void loadAd(Action onLoaded, Action onFailed) {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            // A fresh unused ad counts as success: onLoaded runs at once and no request is sent.
            if (onLoaded != null) {
                onLoaded.onAction();
            }
            return;
        }
        // Either callback may be null. onFailed is reached both from the SDK failure callback and
        // from any exception thrown while building or sending the request.
        try {
            // The callback runs onLoaded only after it has stored the ad and its load time, so a
            // listener that calls isAdAvailable sees true.
            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        /**
                         * Called when an app open ad has loaded.
                         *
                         * @param ad the loaded app open ad.
                         */
                        @Override
                        public void onAppOpenAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            loadTime = (new Date()).getTime();
                            if (onLoaded != null) {
                                onLoaded.onAction();
                            }
                        }

                        /**
                         * Called when an app open ad has failed to load.
                         *
                         * @param loadAdError the error.
                         */
                        @Override
                        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAppOpenAdFailedToLoad(loadAdError);
                            if (onFailed != null) {
                                onFailed.onAction();
                            }
                        }
                    };

            AdRequest request = buildRequest();

            // Requests a portrait ad with the application as context, so the load does not depend
            // on any activity.
            AppOpenAd.load(
                    this.application, this.adUnitId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
        } catch (Exception ex) {
            if (onFailed != null) {
                onFailed.onAction();
            }
        }

    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest buildRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        // An ad older than four hours counts as unavailable, even though appOpenAd still holds it.
        return appOpenAd != null &&
                isAdFresh(4);
    }

    /**
     * Shows the ad if one isn't already showing.
     * After the first call, the ad is not shown over the splash screen.
     */
    public void showAdIfAvailable() {
        // After the first call, skip showing the ad while the splash screen is the current activity.
        if (
                this.splashShown &&
                        this.currentActivity instanceof XRadioSplashActivity
        ) {
            return;
        }
        // Set before the availability check, so even a first call that shows nothing turns on the
        // splash-screen skip.
        this.splashShown = true;


        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            // Set before show, so another ON_START that arrives while the ad is up cannot start a
            // second one.
            isShowingAd = true;
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing appOpenAd before reloading makes isAdAvailable false, so
                            // loadAd sends a new request instead of reporting the dismissed ad.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd(null, null);

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // After a failed show, the ad stays in appOpenAd and can be tried
                            // again while it is still fresh.
                            isShowingAd = false;

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    };
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            // Reached when an ad is already showing or none is fresh; loadAd then either reports
            // the existing ad or requests a new one.
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd(null, null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed update the reference, so it follows the foreground activity.
        currentActivity = activity;

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the activity stored here is destroyed.
        if (currentActivity == activity) currentActivity = null;

    }

    /**
     * Callback type used by loadAd; it has the same shape as the package-level ActionListener but
     * is a separate type.
     */
    public interface Action {
        void onAction();
    }

}
