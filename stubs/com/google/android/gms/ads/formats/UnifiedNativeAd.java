// Stand-in for the AdMob SDK: a native ad with fixed placeholder texts.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    public UnifiedNativeAd() {
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "Placeholder native ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    /** Nothing is held, so there is nothing to free. */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
