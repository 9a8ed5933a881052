/*
 * Abstract base for ad providers. It holds the identifiers, format, tag and context that a
 * subclass needs, and declares the show, load and readiness methods that every subclass must
 * implement. The constructor stores its arguments as given, while setContext keeps only the
 * application context of whatever context it receives.
 */
package com.ellavia.freebroadcasters.ypylibs.ads;

import android.content.Context;
import android.view.ViewGroup;

import unnamed.AdContainer;

/**
 * Base class for ad providers.
 */
public abstract class AdProvider {
    public Context appContext;
    protected String adKey;
    protected String adUnitId;
    /**
     * The default is 60 * 1000 = 60000 milliseconds, one minute; the field is public, so callers
     * may replace it.
     */
    public long refreshIntervalMillis = 60 * 1000;
    public String adFormat;
    protected String adTag;
    protected boolean enabled;
    private String placementId;

    public AdProvider(
            Context appContext,
            String placementId,
            String adUnitId,
            String adKey,
            String adFormat, String adTag
    ) {
        this.appContext = appContext;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.adKey = adKey;
        this.adFormat = adFormat;
        this.adTag = adTag;
    }

    public void setContext(Context context) {
        // The application context is stored instead of the passed context, so passing an activity
        // here does not keep that activity referenced.
        this.appContext = context.getApplicationContext();
    }


    abstract public void show(ViewGroup viewGroup, boolean autoHide);

    abstract public void showWithOptions(ViewGroup viewGroup, boolean autoHide, boolean useLayoutParams);

    abstract public void loadWithListener(AdContainer adContainer, ActionListener actionListener);

    abstract public void loadWithFallback(AdContainer adContainer, AdContainer fadContainer);

    abstract public boolean isReady();


}
