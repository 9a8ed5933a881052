// Stand-in for the AdMob SDK: a banner that shows a placeholder "Test ad" label instead of a real ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Posts the result to the main thread: with a unit id set (not empty and not "-") the
     * placeholder label replaces any earlier content and onAdLoaded is called; otherwise
     * onAdFailedToLoad(3), which means no fill.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId != null && !adUnitId.isEmpty() && !adUnitId.equals("-")) {
                    showPlaceholder();
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }

    private void showPlaceholder() {
        TextView label = new TextView(getContext());
        label.setText("Test ad");
        label.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        label.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        label.setGravity(Gravity.CENTER);

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (adSize != null) {
            height = Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
        }
        removeAllViews();
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
