/*
 * Shows a list of radio states as rows, each with a name, an image and an optional small native
 * ad, and stores a tapped state before telling the main activity. Binding reads the ad interval
 * and ad unit id from the RadioManager session. Each holder tracks whether it has requested an ad
 * and which ad it shows, so recycled rows reuse, replace or destroy ads. Clicks go through
 * StateClickListener, which writes the state to shared preferences first.
 */
package com.ellavia.freebroadcasters.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ellavia.freebroadcasters.R;
import com.ellavia.freebroadcasters.XMultiRadioMainActivity;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.ImageLoader;
import unnamed.RadioManager;
import unnamed.RadioState2;

public class StateAdapter extends BaseRecyclerAdapter<RadioState2> {

    /**
     * These are the view-type codes returned by getItemViewType, and onCreateViewHolder inflates
     * the same layout for both.
     */
    private int viewTypeItem = 0;
    private int viewTypeAd = 1;

    private final int spanCount;
    private final int layoutMode;
    private final String imageKey;
    private int itemLayoutRes;

    /**
     * The row layout is fixed to the card list layout whatever layoutMode holds.
     */
    public StateAdapter(Context context, ArrayList<RadioState2> list, String imageKey, int spanCount, int layoutMode) {
        super(context, list);
        this.spanCount = spanCount;
        this.layoutMode = layoutMode;

            this.itemLayoutRes = R.layout.item_card_list_state;

        this.imageKey = imageKey;
    }

    /**
     * The interval is read on each call, so a changed session takes effect on the next layout, and
     * a missing session counts as interval zero. With interval 3, positions 0 and 3 give
     * viewTypeItem, and positions 1 and 2 give viewTypeAd.
     */
    @Override
    public int getItemViewType(int position) {
        AppConfig config = RadioManager.getInstance().getSession();
        int nativeAdsEvery = 0;
        if (config != null) {
            nativeAdsEvery = config.getNativeAdsEvery();
        }
        if (nativeAdsEvery == 0) return viewTypeAd;
        if (position % nativeAdsEvery == 0)
            return viewTypeItem;
        else
            return viewTypeAd;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StateHolder stateHolder = (StateHolder) holder;
        final RadioState2 state = items.get(position);
        stateHolder.stateName.setText(state.getName());
        // The URL that gets loaded is the state's image resolved with the adapter's key.
        if (!TextUtils.isEmpty(state.getImage())) {
            ImageLoader.loadImage(context, stateHolder.imageState, state.getImageUrl(imageKey), R.drawable.ic_rect_img_default);
        } else {
            stateHolder.imageState.setImageResource(R.drawable.ic_rect_img_default);
        }
        // A new listener is made on each bind so that a click carries the state now shown in this
        // row.
        stateHolder.layoutRoot.setOnClickListener(new StateClickListener(state));

        AppConfig config = RadioManager.getInstance().getSession();
        int nativeAdsEvery = 0;
        if (config != null) {
            nativeAdsEvery = config.getNativeAdsEvery();
        }

        // A session id starting with "@" suppresses ads. A null config also leaves this false, but
        // the interval is then zero, so no ad loads.
        boolean adFreeUser = config != null && config.getSessionId().startsWith("@");

        // Ad rows are picked by state id, not position: with interval 5, states with ids 0, 5 and
        // 10 get an ad. A holder that has requested an ad keeps it on later ad rows; a row without
        // an ad releases it and empties the ad slot.
        if (!adFreeUser && nativeAdsEvery != 0 && state.id % nativeAdsEvery == 0) {
            // adLoaded is set before the request so that a rebind while the request is pending
            // does not start a second one.
            if (config != null && !stateHolder.adLoaded) {
                String adId = config.getNativeAdsId();
                // An ad unit id of "-" turns ad loading off for this row.
                if (!adId.equals("-")) {
                    stateHolder.adLoaded = true;
                    AdLoader.Builder builder = new AdLoader.Builder(context, adId);
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // The holder was bound to a row without an ad meanwhile.
                            if (!stateHolder.adLoaded) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            // This destroys the ad the holder showed before, so only the newest
                            // one stays alive.
                            if (stateHolder.nativeAd != null) {
                                stateHolder.nativeAd.destroy();
                            }
                            stateHolder.nativeAd = unifiedNativeAd;
                            // The ad view is inflated without a parent and then made the only
                            // child of the ad slot.
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.list_native_ad_small, null);
                            populateUnifiedNativeAdView(unifiedNativeAd, adView, state.id);
                            stateHolder.mAdLayout.removeAllViews();
                            stateHolder.mAdLayout.addView(adView);
                        }
                    });
                    Log.d("STATEADS", "loading ad for: " + state.getName() + ":" + String.valueOf(state.id));
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Clearing the flag lets the next bind of this holder on an ad row try
                            // again.
                            stateHolder.adLoaded = false;
                        }
                    }).build().loadAd(new AdRequest.Builder().build());
                }
            }
        } else {
            // Destroying and nulling the ad here, together with clearing adLoaded, also makes a
            // still pending load discard its ad when it arrives.
            if (stateHolder.nativeAd != null) {
                stateHolder.nativeAd.destroy();
                stateHolder.nativeAd = null;
            }
            stateHolder.adLoaded = false;
            stateHolder.mAdLayout.removeAllViews();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(itemLayoutRes, parent, false);
        return new StateHolder(view);
    }


    public class StateHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_state_name) public TextView stateName;
        @BindView(R.id.img_state)
        public ImageView imageState;
        @BindView(R.id.layout_root)
        public RelativeLayout layoutRoot;
        @BindView(R.id.layout_statead)
        public LinearLayout mAdLayout;


        /**
         * This is true from the request until a failure or a bind to a row without an ad, and it
         * guards against duplicate requests.
         */
        private boolean adLoaded = false;
        private UnifiedNativeAd nativeAd = null;

        public StateHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The selected state lets a marquee-ellipsized name scroll.
            stateName.setSelected(true);
        }
    }

    public class StateClickListener implements View.OnClickListener {

        RadioState2 state;

        public StateClickListener(RadioState2 state) {
            this.state = state;
        }

        @Override
        public void onClick(View v) {
            // The cast throws ClassCastException unless the adapter was built with that activity
            // as its context.
            XMultiRadioMainActivity activity = (XMultiRadioMainActivity) context;
            SharedPreferences pref = context.getSharedPreferences("locationPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("stateId",state.getId());
            editor.putString("stateName", state.getName());
            Log.d("Clicked state:",state.getName());
            // commit writes synchronously, so stateId and stateName are stored before
            // onStateSelected runs.
            editor.commit();
            activity.onStateSelected();
        }
    }

}
