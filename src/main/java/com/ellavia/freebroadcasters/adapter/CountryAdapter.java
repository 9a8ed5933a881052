/*
 * Shows a list of countries in one of several row layouts and may place a native ad inside some
 * rows. For each row, onBindViewHolder sets the name, image and click handler, then reads the
 * shared session config to decide whether that row carries an ad and starts an ad load when
 * needed. The ad state lives in each CountryHolder, so a recycled holder must drop or discard an
 * ad meant for its previous row. Clicking a row saves the country to preferences and hands its id
 * to the main activity.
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
import unnamed.Country;
import unnamed.ImageLoader;
import unnamed.RadioManager;

public class CountryAdapter extends BaseRecyclerAdapter<Country> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates the same layout for
     * both.
     */
    private int adViewType=0;
    private int itemViewType=1;

    private final String imagePrefix;
    private final int columnCount;
    private final int layoutStyle;

    private int layoutResId;

    public CountryAdapter(Context context, ArrayList<Country> list, String imagePrefix, int columnCount, int layoutStyle) {
        super(context, list);

        this.columnCount = columnCount;
        this.layoutStyle = layoutStyle;

        layoutResId = R.layout.item_card_list_country;

        // Style 1 gives a flat grid, 3 or 5 a card grid, and 4 or any other value the card list.
        if (this.layoutStyle == 1)
            layoutResId = R.layout.item_flat_grid_country;
        else if (this.layoutStyle == 3 || this.layoutStyle == 5)
            layoutResId = R.layout.item_card_grid_country;
        else if (this.layoutStyle == 4)
            layoutResId = R.layout.item_card_list_country;

        this.imagePrefix = imagePrefix;
    }

    @Override
    public int getItemViewType(int position)
    {
        AppConfig appConfig = RadioManager.getInstance().getSession();
        int nativeAdsEvery = appConfig != null ? appConfig.getNativeAdsEvery() : 0;

        // A zero interval disables ads; with an interval of 5, positions 0, 5 and 10 get the ad
        // type and the rest the item type.
        if(nativeAdsEvery!=0 && position % nativeAdsEvery == 0)
        {
            return adViewType;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Country country = items.get(position);

        final CountryHolder countryHolder = (CountryHolder)viewHolder;

        countryHolder.countryName.setText(country.getName());

        if (!TextUtils.isEmpty(country.getImage())) {
            ImageLoader.loadImage(context, countryHolder.imageCountry, country.getImageUrl(imagePrefix), R.drawable.ic_rect_img_default);
        }
        else {
            countryHolder.imageCountry.setImageResource(R.drawable.ic_rect_img_default);
        }
        countryHolder.layoutRoot.setOnClickListener(new LocationClickListener(country));

        AppConfig appConfig = RadioManager.getInstance().getSession();
        // A session id starting with "@" marks the user as ad-free.
        boolean adFreeUser = appConfig != null && appConfig.getSessionId().startsWith("@");
        int nativeAdsEvery = appConfig != null ? appConfig.getNativeAdsEvery() : 0;

        // Ad rows here are chosen by the country's sortOrder, not its position: with an interval
        // of 3, sortOrder 6 gets an ad and sortOrder 7 has any earlier ad destroyed and its
        // container emptied.
        if ( adFreeUser || !(nativeAdsEvery!=0 && (country.sortOrder % nativeAdsEvery) == 0)) {

            if (countryHolder.nativeAd!=null) {
                countryHolder.nativeAd.destroy();
                countryHolder.nativeAd = null;
            }
            countryHolder.adLoaded = false;
            countryHolder.mAdLayout.removeAllViews();
        }
        else if (!countryHolder.adLoaded)
        {
            //this is ad holder, need to load
            if(appConfig!=null) {
                String adId = appConfig.getNativeAdsId();

                // An ad id of "-" skips loading entirely.
                if (!adId.equals("-")) {
                    // Set before the request starts so a rebind of the same holder does not start
                    // a second load; a failed load clears it so a later bind can retry.
                    countryHolder.adLoaded = true;

                    AdLoader.Builder builder = new AdLoader.Builder(context, adId);

                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // The holder was bound to a row without an ad meanwhile.
                            if (!countryHolder.adLoaded) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            // Destroys the ad the holder already owns before taking the new one,
                            // so one holder never keeps two.
                            if (countryHolder.nativeAd != null) countryHolder.nativeAd.destroy();

                            countryHolder.nativeAd = unifiedNativeAd;
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.list_native_ad_small, null);


                            populateUnifiedNativeAdView(unifiedNativeAd, adView, country.sortOrder);

                            countryHolder.mAdLayout.removeAllViews();
                            countryHolder.mAdLayout.addView(adView);
                        }
                    });

                    Log.d("COUNTRYADS", "loading ad for: " + country.getName() + ":" + String.valueOf(country.sortOrder));

                    AdListener adListener = new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errCode) {
                            countryHolder.adLoaded = false;
                        }
                    };
                    AdLoader adLoader = builder.withAdListener(adListener).build();

                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    adLoader.loadAd(adRequestBuilder.build());
                }
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutResId, parent, false);
        return new CountryHolder(itemView);
    }

    /**
     * Requires the adapter's context to be XMultiRadioMainActivity; any other context makes the
     * cast in onClick throw.
     */
    public class LocationClickListener implements View.OnClickListener {
        public LocationClickListener(Country country) {
            this.country = country;
        }

        Country country;

        @Override
        public void onClick(View view) {

                XMultiRadioMainActivity activity = (XMultiRadioMainActivity)context;
                SharedPreferences prefs = context.getSharedPreferences("locationPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("countryId", country.getId());
                editor.putString("countryName", country.getName());
                // commit writes synchronously, so the saved country is on disk before the activity
                // reacts.
                editor.commit();

                activity.onCountrySelected(country.getId());
        }
    }

    public class CountryHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_country_name)
        public TextView countryName;

        @BindView(R.id.img_country)
        public ImageView imageCountry;

        @BindView(R.id.layout_root)
        public RelativeLayout layoutRoot;

        @BindView(R.id.layout_countryad)
        public LinearLayout mAdLayout;

        /**
         * True from the moment a load starts until it fails or the row is bound without an ad.
         */
        public boolean adLoaded = false;

        /**
         * The native ad owned by this holder; it is destroyed when replaced or when the holder is
         * bound to a row without an ad.
         */
        private UnifiedNativeAd nativeAd = null;

        public CountryHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // A TextView runs a marquee only while selected, so the name is marked selected once
            // here.
            countryName.setSelected(true);
        }
    }

}
