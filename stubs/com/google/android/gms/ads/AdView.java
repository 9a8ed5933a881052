// Stand-in for the AdMob SDK: a banner that shows a placeholder "Test ad" label instead of a real ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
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
     * A filled request (see AdRequest.deliver) replaces any earlier content with the placeholder
     * label and calls onAdLoaded; otherwise onAdFailedToLoad(3).
     */
    public void loadAd(AdRequest request) {
        request.deliver(adUnitId, () -> {
            showPlaceholder();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, () -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(3);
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
