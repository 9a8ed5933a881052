package com.ellavia.freebroadcasters;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ellavia.freebroadcasters.ypylibs.ads.AppOpenManager;
import com.ellavia.freebroadcasters.ypylibs.ads.InterstitialManager;

import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AppExecutors;
import unnamed.ApiSource;
import unnamed.RadioApi;
import unnamed.RadioManager;
import unnamed.RemoteConfig;

/**
 * The app: its data manager, the start-up steps the splash runs, whether a screen is visible, and
 * the interstitial and app-open ads.
 */
public class XRadioApplication extends Application {

    public interface InitCallback {
        void onComplete();

        void onFailed();
    }

    private static XRadioApplication instance;
    public static RadioManager dataManager;
    public static boolean interstitialShown = false;
    private static boolean activityVisible;

    public InterstitialManager adManager;
    public AppOpenManager appOpenManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static XRadioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dataManager = RadioManager.getInstance();
        adManager = new InterstitialManager(this);
        appOpenManager = new AppOpenManager(this);
        appOpenManager.setObserving(true);
    }

    /**
     * Runs only where one process hosts one application after another (tests): the process-wide
     * lifecycle must not keep this application's app-open ads observing.
     */
    @Override
    public void onTerminate() {
        appOpenManager.setObserving(false);
        super.onTerminate();
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Restores the saved reply cache.
     */
    public void loadConfig(InitCallback callback) {
        AppExecutors.getInstance().background().execute(() -> {
            try {
                RadioApi.restoreCache(this);
                report(callback, true);
            } catch (Exception e) {
                report(callback, false);
            }
        });
    }

    /**
     * Loads the session, UI, themes and radios, saves the reply cache and sets the ads up for the
     * session. Fails when no UI configuration could be had.
     */
    public void loadData(Activity activity, InitCallback callback) {
        AppExecutors.getInstance().background().execute(() -> {
            dataManager = RadioManager.getInstance();
            dataManager.loadAll(activity);
            try {
                RadioApi.saveCache(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppConfig session = dataManager.getSession();
            mainHandler.post(() -> {
                adManager.setAdUnitId(session.getInterstitialId());
                appOpenManager.setAdUnitId(session.getSplashAdId());
                boolean showAds = session.getSessionId() != null && !session.getSessionId().startsWith("@");
                appOpenManager.setObserving(showAds);
                if (showAds) {
                    // onStart shows only a loaded ad, so the first one is fetched here.
                    appOpenManager.loadAd(null, null);
                }
            });
            report(callback, dataManager.isUiAvailable());
        });
    }

    /**
     * Checks the API key against the server.
     */
    public void verifyApiKey(Activity activity, InitCallback callback) {
        AppExecutors.getInstance().background().execute(() -> {
            ApiResponse<RemoteConfig> reply = RadioApi.getRemoteConfig(ApiSource.RADIO_API_URL, dataManager.getSession().getApiKey());
            report(callback, reply != null && reply.isSuccess());
        });
    }

    private void report(InitCallback callback, boolean success) {
        mainHandler.post(() -> {
            if (success) {
                callback.onComplete();
            } else {
                callback.onFailed();
            }
        });
    }
}
