package com.ellavia.freebroadcasters.ypylibs.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial ad at a time and shows it, reporting when it closes or cannot be shown.
 */
public class InterstitialManager {

    private final InterstitialAd interstitialAd;
    private ActionListener onLoaded;
    private ActionListener onFailed;
    private ActionListener onClosed;

    public InterstitialManager(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                run(onLoaded);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                run(onFailed);
            }

            @Override
            public void onAdClosed() {
                run(onClosed);
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        interstitialAd.setAdUnitId(adUnitId);
    }

    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    /**
     * Requests an ad; either listener may be null.
     */
    public void load(ActionListener onLoaded, ActionListener onFailed) {
        this.onLoaded = onLoaded;
        this.onFailed = onFailed;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded ad, loading one first when none is ready. onClosed runs when the ad closes,
     * onFailed when no ad can be had.
     */
    public void showInterstitialAd(ActionListener onClosed, ActionListener onFailed) {
        this.onClosed = onClosed;
        if (isLoaded()) {
            interstitialAd.show();
        } else {
            load(interstitialAd::show, onFailed);
        }
    }

    private static void run(ActionListener listener) {
        if (listener != null) {
            listener.onAction();
        }
    }
}
