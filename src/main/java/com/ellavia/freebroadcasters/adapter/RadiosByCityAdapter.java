/*
 * Shows one expandable card per city in a RecyclerView, each card holding a vertical list of that
 * city's radio stations built in code. Because getItemViewType returns the position,
 * onCreateViewHolder runs per city and stores that position in cityIndex, which the
 * RadiosByCityHolder constructor reads to build every station row, FM/AM band header, like button
 * and optional native ad slot. onBindViewHolder then only refreshes the city name and image.
 * Tapping a card toggles its list through ToggleClickListener; tapping a station goes through
 * RadioClickListener, which records it in the radioPlaying preferences and asks
 * XMultiRadioMainActivity to play it. Liking a station is passed to the FavoriteListener given to
 * setFavoriteListener. The Context is cast to XMultiRadioMainActivity throughout, so the adapter
 * must be created with that activity.
 */
package com.ellavia.freebroadcasters.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.ellavia.freebroadcasters.R;
import com.ellavia.freebroadcasters.XMultiRadioMainActivity;
import com.ellavia.freebroadcasters.ypylibs.view.YPYRecyclerView;

import java.util.ArrayList;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.CityRadios;
import unnamed.ImageLoader;
import unnamed.Radio;
import unnamed.RadioManager;

public class RadiosByCityAdapter extends BaseRecyclerAdapter<CityRadios> {

    private final int viewType;
    private final int viewHeight;
    /**
     * The one layout inflated for every city card; the holder looks up its containers, buttons and
     * arrow by id inside it.
     */
    private int itemLayoutId;
    /**
     * Opened once per adapter and shared by all holders; a key is a station id as a decimal
     * string, and only whether that key has a string set is checked, never its contents.
     */
    private SharedPreferences favoritePrefs;
    private final String countryCode;
    /**
     * Read at click time rather than when the like button is built, so a listener set after the
     * holders exist still gets events; while it is null, like and unlike taps are dropped.
     */
    private FavoriteListener favoriteListener = null;
    /**
     * While true, ToggleClickListener still updates highlights but neither expands nor collapses a
     * card; as a boolean field it starts false.
     */
    private boolean locked;
    private int cityIndex;

    public RadiosByCityAdapter(Context context, ArrayList<CityRadios> cities, String countryCode, int viewType, int viewHeight) {
        super(context, cities);
        // cityIndex is the city of the holder being created: onCreateViewHolder sets it to the
        // row's position, and the new holder reads the city at cityIndex.
        cityIndex = 0;
        this.viewType = viewType;
        this.viewHeight = viewHeight;
        this.itemLayoutId = R.layout.city_radio_control;
        this.countryCode=countryCode;
        favoritePrefs = context.getSharedPreferences("favoritePreferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RadiosByCityHolder viewHolder = (RadiosByCityHolder) holder;
        // Only the name and image are refreshed here, because the station rows were built in the
        // holder's constructor for this same position; with one view type per position, a holder
        // is never bound to another city.
        CityRadios city = items.get(position);
        viewHolder.cityName.setText(city.getName());
        // The image URL is built with countryCode only when the city has an image name; otherwise
        // the placeholder is set directly, which also replaces any image left from an earlier
        // bind.
        if (!TextUtils.isEmpty(city.getImage()))
            ImageLoader.loadImage(context, viewHolder.cityImage, city.getImageUrl(countryCode), R.drawable.ic_rect_img_default);
        else {
            viewHolder.cityImage.setImageResource(R.drawable.ic_rect_img_default);
        }
    }

    /**
     * Each row is its own view type, so a holder, built with one city's stations, is only reused
     * for that city.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is the same for every row; the view type is the city's position.
        cityIndex = viewType;
        // Inflating against parent without attaching gives the view layout params from the
        // RecyclerView, which adds the view itself later.
        View view = inflater.inflate(itemLayoutId, parent, false);
        // Crea el ViewHolder, que infla cada stationRadio
        return new RadiosByCityHolder(view,countryCode);
    }

    /**
     * Scrolls the city list so that header ends up about one header height below the top of the
     * window. For example, with the header at y=500 and 60 px tall, scrollBy gets 440 and the
     * header moves to about y=60. If the header is already above the top, say y=-100, the offset
     * uses three heights (180), giving -280, which scrolls the other way.
     */
    public class ScrollOnClickListener implements View.OnClickListener {
        RelativeLayout row;
        RelativeLayout header;
        ViewGroup container;

        public ScrollOnClickListener(ViewGroup container,RelativeLayout row, RelativeLayout header) {
            this.row = row;
            this.header = header;
            this.container = container;
        }

        @Override
        public void onClick(View view) {
            // The scroll runs as a later message on the UI thread, not inside the click itself.
            container.post(new Runnable() {
                @Override
                public void run() {
                    // The container's grandparent must be the YPYRecyclerView; in any other
                    // hierarchy the cast throws ClassCastException.
                    YPYRecyclerView parent = (YPYRecyclerView) container.getParent().getParent();
                    int [] topPosition = new int [2];
                    parent.computeScroll();
                    header.getLocationInWindow(topPosition);
                    int rowheight=header.getHeight();
                    if (topPosition[1]<0) rowheight*=3;

                    parent.scrollBy(0,topPosition[1]-rowheight);
                }

            });
        }
    }


    /**
     * Replaces any earlier listener; passing null stops favorite events.
     */
    public void setFavoriteListener(FavoriteListener listener) {
        favoriteListener = listener;
    }

    public interface FavoriteListener {
        void onFavorite(Radio radio, boolean isFavorite);
    }

    /**
     * Holds one city card and builds that city's whole station list in its constructor. The public
     * per-station fields below are reassigned on each pass of the loop, so after construction they
     * refer to the views of the last station built.
     */
    public class RadiosByCityHolder extends RecyclerView.ViewHolder {

        private LinearLayout radiosContainer;
        private RelativeLayout expandButton;
        private TextView frequencyText;
        private ImageView playButton;
        private ImageView openCloseArrow;
        @BindView(R.id.tv_city_name)
        public TextView cityName;
        @BindView(R.id.tabCityName)
        public TextView tabCityName;
        @BindView(R.id.tabCountryName)
        public TextView tabCountryName;
        @BindView(R.id.city_img)
        public ImageView cityImage;
        @BindView(R.id.tarjeta_radio)
        public RelativeLayout tarjeta_radio;
        public int lastPosition = -1;
        public RelativeLayout radioItemLayout;
        public TextView frequencyHeader;
        public Button gotoButton;
        public View divider;
        public ImageView radioImage;
        public LinearLayout infoLayout;
        public TextView nameText;
        public TextView descriptionText;
        public LinearLayout dataLayout;
        public TextView subtitleText;
        public TextView frequencyBadge;
        public LikeButton likeButton;
        public View bottomDivider;
        public RelativeLayout radioRow;

        public RadiosByCityHolder(View itemView,String countryCode) {
            super(itemView);
            // Binding has to come before any use of the annotated fields, which are null until
            // then.
            ButterKnife.bind(this, itemView);

            cityName.setSelected(true);
            // The name, expand button, card and image each get their own ToggleClickListener, so
            // tapping any of them toggles the same list.
            cityName.setOnClickListener(new ToggleClickListener());

            /* Entrega los datos para la carga de las emisoras de cada ciudad */
            int position = cityIndex;
            // The city is the one onCreateViewHolder set for the position the holder is created
            // for.
            int numRadios = RadiosByCityAdapter.this.items.get(position).getRadios().size();
            ArrayList<Radio> radios = RadiosByCityAdapter.this.items.get(position).getRadios();


            XMultiRadioMainActivity mainActivity = (XMultiRadioMainActivity) context;
            radiosContainer = itemView.findViewById(R.id.ll_radios);
            expandButton = itemView.findViewById(R.id.expandable_button);
            frequencyText = itemView.findViewById(R.id.tv_radio_frequency);
            // Each new holder appends its frequency TextView to a list shared on the activity, so
            // the list grows by one for each city card created.
            mainActivity.frequencyViews.add(frequencyText);
            openCloseArrow = itemView.findViewById(R.id.openCloseArrow);
            playButton = itemView.findViewById(R.id.statePlayButton);
            expandButton.setOnClickListener(new ToggleClickListener());
            tarjeta_radio.setOnClickListener(new ToggleClickListener());
            cityImage.setOnClickListener(new ToggleClickListener());
            // Cards start collapsed; the station rows exist but stay hidden until a toggle shows
            // radiosContainer.
            radiosContainer.setVisibility(View.GONE);



            int adsInc=0;

            AppConfig config= RadioManager.getInstance().getSession();

            // A session id starting with "@" turns off native ads for the whole card; with no
            // session, adsInc stays 0, and the ad check below is skipped.
            boolean freeCountry=config!=null && config.getSessionId().startsWith("@");
            if (config!=null)
                adsInc=config.getNativeAdsEvery();
            int i;
            // Holds the band header text of the previous station, and a new header is added
            // whenever the current station's text differs from it. For stations FM, FM, AM, FM,
            // headers appear before stations 0, 2 and 3.
            String frequencyHeaderString="";
            // When a band shows up in more than one run, these keep the button and row of its last
            // header.
            Button gotoFMbutton=null,gotoAMbutton=null;
            RelativeLayout fmRow = null, amRow = null;
            boolean firstRadioSet=false;


            // Each station is built inside a try; any exception drops the rest of that station's
            // row (and its ad slot, if not yet added) and the loop goes on to the next station.
            for (i = 0; i < numRadios; i++) {
                    try {
                        Radio stationRadio = radios.get(i);

                        // Recover from preferences
                        SharedPreferences radioPlaying;
                        // A station whose id has a string set in radioPlaying becomes the
                        // activity's playing station, with this city's position and the station's
                        // index; RadioClickListener clears the preferences before storing one, so
                        // normally at most one station matches.
                        radioPlaying = context.getSharedPreferences("radioPlaying", Context.MODE_PRIVATE);
                        String radioId = Long.toString(stationRadio.getId());
                        Set<String> stringSet = radioPlaying.getStringSet(radioId, null);
                        if (stringSet!=null){
                            mainActivity.playingRadio=stationRadio;
                            mainActivity.playingCityIndex=position;
                            mainActivity.playingRadioIndex=i;
                        }

                    // The tab labels take the country and city of the first station that gets this
                    // far without an exception.
                    if (!firstRadioSet) {

                        firstRadioSet=true;
                        tabCountryName.setText(stationRadio.getCountryName());
                        tabCityName.setText(stationRadio.getCityName());
                    }

                        // Obtiene la densidad actual
                        float density = context.getResources().getDisplayMetrics().density;

                        // radioRow wraps an optional band header and the station item; it is what
                        // gets added to radiosContainer.
                        RelativeLayout.LayoutParams rowLayout =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        radioRow=new RelativeLayout(context);
                        radioRow.setLayoutParams(rowLayout);

                        boolean loadAds=false;
                        // An interval of 0 is skipped so the modulo cannot divide by zero. With an
                        // interval of 5, ads follow the stations at i=1, 6, 11 and so on. With an
                        // interval of 1, an ad follows every station.
                        if (!freeCountry && adsInc!=0) {
                            loadAds=(i%adsInc==1%adsInc);
                        }

                        String radioFrequencyHeader;
                        boolean isAM;

                        // A station with a non-empty AM frequency counts as AM even if it also has
                        // an FM value; every other station counts as FM.
                        if (!TextUtils.isEmpty(stationRadio.getAmFrequency())) {
                            radioFrequencyHeader = context.getResources().getString(R.string.frequency_header_am);
                            isAM=true;
                        } else {
                            radioFrequencyHeader = context.getResources().getString(R.string.frequency_header_fm);
                            isAM=false;
                        }

                        String frequency = stationRadio.getFrequency();

                        boolean newFrequency = false;
                        // idheader is VISIBLE only together with newFrequency, so a header layout,
                        // when built, is always visible, and the top divider below goes only on
                        // the first station after a header.
                        int idheader = View.GONE;
                        if (!frequencyHeaderString.equals(radioFrequencyHeader)) {
                            frequencyHeaderString = radioFrequencyHeader;
                            idheader = View.VISIBLE;
                            newFrequency = true;
                        }

                        RelativeLayout.LayoutParams row = null;

                        radioItemLayout = new RelativeLayout(context);

                        // Converts 88 dp to pixels, rounding to the nearest pixel: at density 1.5,
                        // 132 + 0.5 truncates to 132; at density 2.625, 231 + 0.5 gives 231.
                        int rowHeight = (int) (88 * density + 0.5f);
                        row = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);

                        if (newFrequency) {
                            RelativeLayout frequencyHeaderLayout = new RelativeLayout(context);
                            // The id lets the station item's BELOW rule point at this header; each
                            // header sits in its own radioRow, so the repeated id never clashes
                            // within one RelativeLayout.
                            frequencyHeaderLayout.setId(R.id.frequency);
                            RelativeLayout.LayoutParams frequencyLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            frequencyHeaderLayout.setBackgroundColor(context.getResources().getColor(R.color.list_view_bg_color));
                            frequencyHeaderLayout.setVisibility(idheader);
                            frequencyHeaderLayout.setLayoutParams(frequencyLayout);

                            frequencyHeader = new TextView(context);
                            RelativeLayout.LayoutParams headerlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            headerlayout.setMarginStart((int) (3 * density + 0.5f));
                            headerlayout.addRule(RelativeLayout.CENTER_VERTICAL);

                            frequencyHeader.setLayoutParams(headerlayout);
                            frequencyHeader.setText(radioFrequencyHeader);
                            frequencyHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
                            frequencyHeader.setSingleLine(true);
                            frequencyHeader.setGravity(4);


                            gotoButton=new Button(context);
                            // The FM header's button gets the text_gotoam label and records the
                            // header layout as fmRow; the AM header's button gets text_gotofm and
                            // records the whole radioRow as amRow. These become the scroll targets
                            // after the loop.
                            if (!isAM) {
                                gotoFMbutton=gotoButton;
                                fmRow=frequencyHeaderLayout;
                                gotoButton.setText(context.getResources().getString(R.string.text_gotoam));
                            }
                            else {
                                gotoAMbutton=gotoButton;
                                amRow=radioRow;
                                gotoButton.setText(context.getResources().getString(R.string.text_gotofm));
                            }
                            // 5 sp converted to pixels; it is used as the button's end margin.
                            int gotoFMTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics());
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            layoutParams.setMarginEnd(gotoFMTextSize);
                            gotoButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            gotoButton.setLayoutParams(layoutParams);

                            gotoButton.setBackgroundColor(context.getResources().getColor(R.color.amfmbutton_background));

                            frequencyHeaderLayout.addView(gotoButton);
                            frequencyHeaderLayout.addView(frequencyHeader);
                            radioRow.addView(frequencyHeaderLayout);

                            // With a header, the station item sits below it inside radioRow;
                            // without one, the item is at the top of radioRow.
                            row.addRule(RelativeLayout.BELOW, frequencyHeaderLayout.getId());
                        }


                        radioItemLayout.setLayoutParams(row);
                        radioItemLayout.setBackgroundColor(context.getResources().getColor(R.color.list_view_bg_color));
                        // Each item's listener holds its own station plus the city's full station
                        // list, which is passed to the activity on play.
                        radioItemLayout.setOnClickListener(new RadioClickListener(stationRadio,radios));

                        divider = new View(context);
                        // A 1 dp divider rounded to whole pixels, at least 1 px from about density
                        // 0.5 up.
                        int viewDividerHeight = (int) (1f * context.getResources().getDisplayMetrics().density + 0.5f);
                        RelativeLayout.LayoutParams dividerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewDividerHeight);
                        divider.setBackgroundColor(context.getResources().getColor(R.color.list_view_color_divider));
                        divider.setLayoutParams(dividerLayout);

                        radioImage = new ImageView(context);
                        radioImage.setId(R.id.imgRadio);
                        // The image is a 60 dp square; the start margin is 10 sp, so it scales
                        // with the font size setting as well as density.
                        int width = (int) (60 * density + 0.5f);
                        int margin_start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());
                        RelativeLayout.LayoutParams radioLayout = new RelativeLayout.LayoutParams(width, width);
                        radioLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                        radioLayout.setMarginStart(margin_start);
                        radioImage.setLayoutParams(radioLayout);
                        radioImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // Same rule as the city image: a remote image only when the station has an
                        // image name, else the placeholder.
                        if (!TextUtils.isEmpty(stationRadio.getImage())) {
                            ImageLoader.loadImage(context, radioImage, stationRadio.getImageUrl(countryCode), R.drawable.ic_rect_img_default);
                        } else {
                            radioImage.setImageResource(R.drawable.ic_rect_img_default);
                        }
                        radioImage.setLayoutParams(radioLayout);

                        infoLayout = new LinearLayout(context);
                        margin_start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics());
                        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        infoLayoutParams.setMargins(margin_start, 0, margin_start, 0);
                        infoLayout.setOrientation(LinearLayout.VERTICAL);

                        nameText = new TextView(context);
                        RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        nameText.setSingleLine(true);
                        nameText.setText(stationRadio.getName());
                        nameText.setTextColor(context.getResources().getColor(R.color.list_view_color_main_text));
                        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                        nameText.setTypeface(Typeface.DEFAULT_BOLD);
                        nameText.setLayoutParams(nameLayoutParams);


                        descriptionText = new TextView(context);
                        RelativeLayout.LayoutParams descriptionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        descriptionText.setSingleLine(true);
                        descriptionText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        descriptionText.setMarqueeRepeatLimit(-1);
                        descriptionText.setTextColor(context.getResources().getColor(R.color.list_view_color_main_text));
                        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                        descriptionText.setText(stationRadio.getDescription());
                        descriptionText.setLayoutParams(descriptionLayoutParams);

                        //LIKE BUTTON + STATION INFO
                        dataLayout = new LinearLayout(context);
                        dataLayout.setId(R.id.custom_radio_data);
                        margin_start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics());
                        RelativeLayout.LayoutParams dataLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        dataLayoutParams.setMarginEnd(margin_start);
                        dataLayoutParams.setMargins(0, margin_start, margin_start, margin_start);
                        dataLayout.setOrientation(LinearLayout.VERTICAL);


                        subtitleText = new TextView(context);
                        RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        subtitleText.setText(stationRadio.getSubtitle());
                        subtitleText.setGravity(Gravity.CENTER);
                        subtitleText.setSingleLine(true);
                        subtitleText.setLayoutParams(subtitleLayoutParams);

                        frequencyBadge = new TextView(context);
                        // margin_start is reused here as 10 dp, not sp, for the frequency badge's
                        // side margins.
                        margin_start = (int) (10 * density + 0.5f);
                        int width_freq = (int) (80 * density + 0.5f);
                        int height_freq = (int) (32 * density + 0.5f);
                        int margin_top = (int) (5 * density + 0.5f);
                        RelativeLayout.LayoutParams frequencylayout = new RelativeLayout.LayoutParams(width_freq, height_freq);
                        frequencylayout.setMargins(margin_start, margin_top, margin_start, 0);
                        frequencyBadge.setBackground(context.getResources().getDrawable(R.drawable.fondo_freq_barra_ciuiades));
                        frequencyBadge.setGravity(Gravity.CENTER);
                        frequencyBadge.setSingleLine(true);
                        frequencyBadge.setText(frequency);
                        frequencyBadge.setTextColor(context.getResources().getColor(R.color.white));
                        frequencyBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);

                        frequencyBadge.setLayoutParams(frequencylayout);

                        dataLayout.addView(subtitleText);
                        dataLayout.addView(frequencyBadge);

                        // Only marks stations as favorites; a station missing from
                        // favoritePreferences keeps whatever flag it already had.
                        if (favoritePrefs.getStringSet(Long.toString(stationRadio.getId()), null) != null)
                            stationRadio.setFavorite(true);

                        likeButton = new LikeButton(context);
                        likeButton.setId(R.id.likeButton);
                        margin_start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics());
                        RelativeLayout.LayoutParams likeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        likeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        likeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        likeLayoutParams.setMarginEnd(margin_start);

                        likeButton.setAnimationScaleFactor(2);
                        likeButton.setIconSizeDp(24);
                        likeButton.setLikeDrawableRes(R.drawable.ic_heart_red_36dp);
                        likeButton.setLiked(stationRadio.isFavorite());
                        likeButton.setUnlikeDrawableRes(R.drawable.ic_heart_gray_36dp);


                        likeButton.setLayoutParams(likeLayoutParams);
                        // Each callback passes the station captured in this pass of the loop, not
                        // the last station built.
                        likeButton.setOnLikeListener(new OnLikeListener() {
                            @Override
                            public void liked(LikeButton likeButton) {
                                if (favoriteListener != null) {
                                    favoriteListener.onFavorite(stationRadio, true);
                                }
                            }

                            @Override
                            public void unLiked(LikeButton likeButton) {
                                if (favoriteListener != null) {
                                    favoriteListener.onFavorite(stationRadio, false);
                                }
                            }
                        });

                        bottomDivider = new View(context);
                        viewDividerHeight = (int) (1f * context.getResources().getDisplayMetrics().density + 0.5f);
                        RelativeLayout.LayoutParams bottomDivideLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewDividerHeight);
                        bottomDivideLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.list_view_color_divider));
                        bottomDivider.setLayoutParams(bottomDivideLayoutParams);

                        // Horizontal chain: image at the start, like button at the right edge,
                        // dataLayout just before the like button, and infoLayout filling the space
                        // between image and dataLayout. These rules only work because imgRadio,
                        // custom_radio_data and likeButton were given ids above.
                        infoLayoutParams.addRule(RelativeLayout.START_OF, dataLayout.getId()); //dataLayout
                        infoLayoutParams.addRule(RelativeLayout.END_OF, radioImage.getId());
                        infoLayout.setLayoutParams(infoLayoutParams);

                        dataLayoutParams.addRule(RelativeLayout.START_OF, likeButton.getId()); //likeButton
                        dataLayout.setLayoutParams(dataLayoutParams);

                        infoLayout.addView(nameText);
                        infoLayout.addView(descriptionText);

                        if (idheader == View.VISIBLE) {
                            radioItemLayout.addView(divider);
                        }
                        radioItemLayout.addView(radioImage);
                        radioItemLayout.addView(infoLayout);
                        radioItemLayout.addView(dataLayout);
                        radioItemLayout.addView(likeButton);
                        radioItemLayout.addView(bottomDivider);

                        radioRow.addView(radioItemLayout);

                        // The station row is added before its ad slot, so an ad appears right
                        // after the station chosen for it.
                        radiosContainer.addView(radioRow);
                        if ((loadAds) && (config!=null)) {
                            String adUnit = config.getNativeAdsId();
                            // An ad unit of "-" turns native ads off.
                            if (!adUnit.equals("-")) {


                                // This empty container is added to the list right away and filled
                                // only when the ad loads, so it stays empty if loading fails,
                                // since onAdFailedToLoad does nothing.
                                LinearLayout adItemLayout=new LinearLayout(context);
                                adItemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                AdLoader.Builder builder = new AdLoader.Builder(context, adUnit);
                                builder.forUnifiedNativeAd(
                                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                            @Override
                                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                                                UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater
                                                        .inflate(R.layout.list_native_ad_small, null);
                                                // Runs when the ad arrives, after the constructor
                                                // has returned; the inflated ad view goes into this
                                                // station's own container.
                                                populateUnifiedNativeAdView(unifiedNativeAd, adView,stationRadio.position);
                                                adItemLayout.addView(adView);
                                            }
                                        });
                                Log.d("COUNTRYADS","loading ad for: "+stationRadio.getName()+":"+String.valueOf(stationRadio.position));
                                AdLoader adLoader = builder.withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                    }
                                }).build();

                                AdRequest adRequest = new AdRequest.Builder().build();
                                adLoader.loadAd(adRequest);


                                radiosContainer.addView(adItemLayout);
                            }
                        }
                    }
                    catch (Exception e) {
                        //ignore
                    }
            } //end for
            // Both listeners receive the field radioRow, which at this point holds the last
            // station row built. The FM button targets amRow, and the AM button targets fmRow; a
            // button whose band has no stations gets no listener.
            if (gotoFMbutton!=null && amRow!=null)
                gotoFMbutton.setOnClickListener(new ScrollOnClickListener(radiosContainer, this.radioRow, amRow));
            if (gotoAMbutton!=null && fmRow!=null)
                gotoAMbutton.setOnClickListener(new ScrollOnClickListener(radiosContainer, this.radioRow, fmRow));

        }

        /**
         * Handles a tap on a station item: updates the highlight in selection mode, paints the
         * item, stores the station in the radioPlaying preferences, then hands the station and its
         * city's list to the activity.
         */
        public class RadioClickListener implements View.OnClickListener {
            // Parametros del callback
            Radio radio;
            ArrayList<Radio> radios;
            public RadioClickListener(Radio radio,ArrayList<Radio> radios) {
                this.radio=radio;
                this.radios=radios;
            }

            private void highlightRow(RelativeLayout row){
                // The card's first child is painted grey and saved on the activity as
                // selectedCityLayout, so a later clearSelection can paint it white again.
                RelativeLayout layout = (RelativeLayout)row.getChildAt(0);
                layout.setBackground(context.getResources().getDrawable(R.drawable.barra_ciudades_gris));
                ((XMultiRadioMainActivity)context).selectedCityLayout=layout;
            }

            public void clearSelection() {

                // Reset the background of the previously selected layout
                RelativeLayout layout = ((XMultiRadioMainActivity)context).selectedCityLayout;
                if (layout != null) {
                    layout.setBackground(context.getResources().getDrawable(R.drawable.barra_ciudades_blanca));
                }
            }

            @Override
            public void onClick(View view) {
                XMultiRadioMainActivity mainActivity = (XMultiRadioMainActivity) context;

                // Modo seleccion
                if(mainActivity.isSelectionMode()){
                    // Borra la seleccion previa
                    this.clearSelection();
                    // The tapped view is the station item: its parent is radioRow, then
                    // radiosContainer, then the card layout, the same row that ToggleClickListener
                    // highlights.
                    RelativeLayout row = (RelativeLayout)view.getParent().getParent().getParent();
                    // Coloca a la seleccion en gris
                    highlightRow(row);
                }

                // Pinta al layout donde se ha pulsado play
                view.setBackgroundColor(context.getResources().getColor(R.color.selected_radio_station));

                // Referencia al boton play
                mainActivity.playButton = playButton;

                mainActivity.updatePlayButton();

                // Borrar todas las preferencias de "radioPlaying"
                SharedPreferences preferences = context.getSharedPreferences("radioPlaying", Context.MODE_PRIVATE);
                // Clearing before the put leaves a single key, the tapped station's id; commit
                // writes it before returning, so a holder built later sees this station as playing
                // in its constructor.
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();

                Set<String> codecs = radio.toPrefSet();

                // Almacena la seleccion de "radioPlaying"
                editor.putStringSet(Long.toString(radio.getId()), codecs);
                editor.commit();

                // Referencia a la ultima seleccion
                mainActivity.playingRow = (RelativeLayout) view;

                mainActivity.markPlaying();

                mainActivity.playRadio(radio,radios);
            }
        }


        /**
         * Handles taps on the card's name, image, card body and expand button: outside selection
         * mode it clears every visible card's highlight, then it opens or closes the station list.
         */
        public class ToggleClickListener implements View.OnClickListener {

            public ToggleClickListener() {
            }

            private void highlightRow(RelativeLayout row){
                RelativeLayout layout = (RelativeLayout)row.getChildAt(0);
                layout.setBackground(context.getResources().getDrawable(R.drawable.barra_ciudades_gris));
                ((XMultiRadioMainActivity)context).selectedCityLayout=layout;
            }

            public void resetHighlights() {
                // The RecyclerView is radiosContainer's grandparent; only cards currently attached
                // to it are reset, and each child's first child must be a RelativeLayout or the
                // cast throws.
                YPYRecyclerView parent=(YPYRecyclerView)radiosContainer.getParent().getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    RelativeLayout row=(RelativeLayout)parent.getChildAt(i);
                    ((RelativeLayout) row.getChildAt(0)).setBackground(context.getResources().getDrawable(R.drawable.barra_ciudades_blanca));
                }
            }

            @Override
            public void onClick(View view) {
                XMultiRadioMainActivity mainActivity = (XMultiRadioMainActivity) context;

                // Modo normal
                // Borra toda seleccion previa
                if(!mainActivity.isSelectionMode()){
                    this.resetHighlights();
                }

                // Only opening a card highlights it, and this happens even while locked; closing
                // adds no highlight, so outside selection mode no card stays highlighted after a
                // close.
                if (radiosContainer.getVisibility() == View.GONE ) {
                    RelativeLayout parentRow=(RelativeLayout) radiosContainer.getParent();
                    if(!mainActivity.isSelectionMode()){
                        highlightRow(parentRow);
                    }
                    if (!locked){
                        radiosContainer.setVisibility(View.VISIBLE);
                        try {
                            // The arrow points down when open and up when closed; visibility is
                            // set first, so a failure loading the arrow image still leaves the
                            // list toggled.
                            openCloseArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp);
                        }
                        catch (Exception e){
                            //ignore
                        }
                    }
                }
                else {
                    if (!locked){
                        radiosContainer.setVisibility(View.GONE);
                        try {
                            openCloseArrow.setImageResource(R.drawable.ic_keyboard_arrow_up_24dp);
                        }
                        catch (Exception e){
                            //ignore
                        }
                    }
                }
            }
        }
    }

}
