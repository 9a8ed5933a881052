// Stand-in for the AdMob SDK: an ad request that carries nothing, since the stand-in never goes to the network.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Posts the outcome of loading the unit to the main thread: onFill when the unit id is set
     * (not empty and not "-"), otherwise onNoFill, which stands for error code 3, no fill.
     */
    public void deliver(String adUnitId, Runnable onFill, Runnable onNoFill) {
        boolean fills = adUnitId != null && !adUnitId.isEmpty() && !adUnitId.equals("-");
        new Handler(Looper.getMainLooper()).post(fills ? onFill : onNoFill);
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
