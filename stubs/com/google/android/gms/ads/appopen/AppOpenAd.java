// Stand-in for the AdMob SDK: an app open ad that "shows" by opening the placeholder AdActivity.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd() {
    }

    /**
     * A filled request (see AdRequest.deliver) hands over a new ad; otherwise a "No fill." error
     * with code 3.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        if (callback == null) {
            return;
        }
        request.deliver(adUnitId, () -> callback.onAppOpenAdLoaded(new AppOpenAd()),
                () -> callback.onAppOpenAdFailedToLoad(new LoadAdError(3, "No fill.", "stand-in")));
    }

    /**
     * Reports onAdShowedFullScreenContent and opens AdActivity; closing that screen reports
     * onAdDismissedFullScreenContent. With no usable activity it reports a failure to show.
     */
    public void show(Activity activity, final FullScreenContentCallback callback) {
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(
                        new AdError(0, "No activity to show the ad on.", "stand-in"));
            }
            return;
        }
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        AdActivity.setOnClosed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    public abstract static class AppOpenAdLoadCallback {

        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
