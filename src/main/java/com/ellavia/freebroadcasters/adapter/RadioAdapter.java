/*
 * Shows radios as rows with image, name, description and like button, and may place a native ad
 * inside a row. Row clicks and like changes go to the optional listeners set on the adapter; the
 * adapter changes no favourites itself. On each bind, the session from RadioManager decides
 * whether an ad is requested. The asynchronous ad load checks that the holder still shows the same
 * position before inserting the ad.
 */
package com.ellavia.freebroadcasters.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ellavia.freebroadcasters.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.ImageLoader;
import unnamed.Radio;
import unnamed.RadioManager;

/**
 * Lists radios with their like button; every nativeAdsEvery-th row also holds a native ad.
 */
public class RadioAdapter extends BaseRecyclerAdapter<Radio> {

    public interface OnRadioClickListener {
        void onRadioClick(Radio radio);
    }

    public interface OnFavoriteListener {
        void onFavorite(Radio radio, boolean isFavorite);
    }

    /**
     * Prefix passed to getImageUrl to build each radio's full image address.
     */
    private final String imagePrefix;
    private OnRadioClickListener onRadioClickListener;
    private OnFavoriteListener onFavoriteListener;

    public RadioAdapter(Context context, ArrayList<Radio> radios, String imagePrefix, int typeUi, int viewMode) {
        super(context, radios);
        this.imagePrefix = imagePrefix;
    }

    public void setOnRadioClickListener(OnRadioClickListener listener) {
        onRadioClickListener = listener;
    }

    public void setOnFavoriteListener(OnFavoriteListener listener) {
        onFavoriteListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RadioHolder(inflater.inflate(R.layout.item_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final RadioHolder holder = (RadioHolder) viewHolder;
        final Radio radio = items.get(position);
        holder.tvName.setText(radio.getName());
        // Falls back to the tags when the description is null or empty.
        holder.tvDescription.setText(!TextUtils.isEmpty(radio.getDescription()) ? radio.getDescription() : radio.getTags());
        // Rows without an image name get the default drawable, which also replaces any image left
        // over from the holder's previous radio.
        if (!TextUtils.isEmpty(radio.getImage())) {
            ImageLoader.loadImage(context, holder.imgRadio, radio.getImageUrl(imagePrefix), R.drawable.ic_rect_img_default);
        } else {
            holder.imgRadio.setImageResource(R.drawable.ic_rect_img_default);
        }
        holder.layoutRoot.setOnClickListener(v -> {
            if (onRadioClickListener != null) {
                onRadioClickListener.onRadioClick(radio);
            }
        });
        // A row shows as liked when the radio is selected, is flagged favourite, or has its id as
        // a key in favoritePreferences, where XMultiRadioMainActivity.updateFavorite stores
        // favourites.
        holder.btnFavourite.setLiked(radio.isSelected() || radio.isFavorite()
                || context.getSharedPreferences("favoritePreferences", Context.MODE_PRIVATE).contains(Long.toString(radio.getId())));
        // The listener is replaced on each bind, so a recycled holder reports changes for the
        // radio it now shows.
        holder.btnFavourite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                if (onFavoriteListener != null) {
                    onFavoriteListener.onFavorite(radio, true);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                if (onFavoriteListener != null) {
                    onFavoriteListener.onFavorite(radio, false);
                }
            }
        });

        AppConfig config = RadioManager.getInstance().getSession();
        // Without a session, nativeAdsEvery becomes 0 and adFree is true, so no ad is loaded. A
        // null session id, or one starting with @, also counts as ad-free.
        int nativeAdsEvery = config != null ? config.getNativeAdsEvery() : 0;
        boolean adFree = config == null || config.getSessionId() == null || config.getSessionId().startsWith("@");
        // Cleared on every bind, so a recycled holder never keeps an ad from an earlier row.
        holder.mAdLayout.removeAllViews();
        // The test uses the radio's own position field rather than the adapter position: with
        // nativeAdsEvery 5, radios at 0, 5 and 10 get ads. Because adFree is checked first, config
        // is non-null when getNativeAdsId is read, and an id of - turns ads off. The zero check
        // comes before the modulo, which avoids a division by zero.
        if (adFree || nativeAdsEvery == 0 || radio.position % nativeAdsEvery != 0 || "-".equals(config.getNativeAdsId())) {
            return;
        }
        new AdLoader.Builder(context, config.getNativeAdsId())
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The load finishes later. If the holder was rebound to another position
                        // meanwhile, the ad is destroyed rather than shown in the wrong row.
                        if (holder.getAdapterPosition() != position) {
                            unifiedNativeAd.destroy();
                            return;
                        }
                        // Inflated without a parent; the view gets its layout parameters when it
                        // is added to mAdLayout.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.list_native_ad_small, null);
                        populateUnifiedNativeAdView(unifiedNativeAd, adView, radio.position);
                        // Cleared again in case another load for this holder already added an ad.
                        holder.mAdLayout.removeAllViews();
                        holder.mAdLayout.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public class RadioHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_root)
        public RelativeLayout layoutRoot;
        @BindView(R.id.img_radio)
        public ImageView imgRadio;
        @BindView(R.id.tv_radio_name)
        public TextView tvName;
        @BindView(R.id.tv_radio_desc)
        public TextView tvDescription;
        @BindView(R.id.btn_favourite)
        public LikeButton btnFavourite;
        @BindView(R.id.layout_radioad)
        public LinearLayout mAdLayout;

        public RadioHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Selecting the name view is what lets TextView run a marquee, so a long name set to
            // marquee ellipsizing can scroll.
            tvName.setSelected(true);
        }
    }
}
