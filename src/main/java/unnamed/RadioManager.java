package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Central manager for the radio app data.
 * Loads the session, UI configuration, themes and radios either from the
 * remote server or from bundled JSON assets, and keeps them in a list cache.
 */
public class RadioManager implements ApiSource {

    /**
     * Callback interface for asynchronous radio update operations.
     * Used when radio stream URLs need to be refreshed from the server.
     */
    public interface RadioUpdateListener {
        /**
         * Called when a radio has been updated with a new stream URL.
         * 
         * @param updated The updated radio instance
         */
        void onRadioUpdated(Radio updated);
    }

    /**
     * Callback interface for the result of a radio URL check.
     */
    public interface UrlCheckCallback {
        /**
         * Called when the server has been told about the radio state.
         *
         * @param radioId the radio id
         * @param success whether the server call succeeded
         */
        void onUrlChecked(long radioId, boolean success);
    }

    /** Singleton instance for global access */
    private static RadioManager instance = null;

    /** Default radio loaded with the radio list */
    private Radio currentRadio;
    
    /** App configuration session */
    private AppConfig session = null;
    
    /** Flag indicating if session data has been loaded from server */
    private boolean sessionLoaded = false;
    
    /** Remote UI configuration */
    private RemoteConfig uiConfig;
    
    /** Flag indicating if favorites have been loaded from storage */
    private boolean favoritesLoaded = false;
    
    /** Age after which a stored favorite is refreshed from the server */
    private static long updateIntervalMillis = 30L * 24 * 60 * 60 * 1000;

    /** Cache for all data lists */
    private ListCache cache;
    
    /** Radio manager is a singleton. manage the app behavior */
    private RadioManager() {
        // Initialize session with default configuration
        session = new AppConfig();
        session.setDefaults();

        // Register the element type of every cached list
        cache = new ListCache(this::getCacheDir);
        // List ids must match how this class uses them. 9 holds radios from loadRadios, 6 UI
        // configs, 4 themes, 5 favorites, and 2 the radio list used for search and reselection.
        // Lists 2, 5 and 9 share the Radio element type.
        cache.register(2, new TypeToken<ArrayList<Radio>>() {}.getType());
        cache.register(3, new TypeToken<ArrayList<Genre>>() {}.getType());
        cache.register(5, new TypeToken<ArrayList<Radio>>() {}.getType());
        cache.register(4, new TypeToken<ArrayList<Theme>>() {}.getType());
        cache.register(6, new TypeToken<ArrayList<RemoteConfig>>() {}.getType());
        cache.register(9, new TypeToken<ArrayList<Radio>>() {}.getType());
    }

    /**
     * Singleton pattern:
     * Get radio manager instance
     *
     * @return the singleton instance
     */
    public static RadioManager getInstance() {
        if (instance == null) {
            // release() clears instance, so the next call builds a fresh manager with a default
            // session and a new cache.
            instance = new RadioManager();
        }
        return instance;
    }

    /**
     * Get the directory for caching the application data
     *
     * @return the cache directory
     */
    private File getCacheDir() {
        return getTempDir();
    }

    /**
     * Get a cached data list by type.
     * Favorites (type 5) are marked as selected.
     *
     * @param listType the list type
     * @return the cached list, or null if the cache was released
     */
    @Override
    public ArrayList<? extends Object> getCachedList(int listType) {
        if (cache != null) {
            // Favorites are marked selected on every read, whatever selection state they had
            // before.
            if (listType == 5) {
                ArrayList<Radio> favorites = (ArrayList<Radio>) cache.get(5);
                if (favorites != null && favorites.size() > 0) {
                    for (Radio favorite : favorites) {
                        favorite.setSelected(true);
                    }
                }
            }
            return cache.get(listType);
        }
        return null;
    }

    /**
     * Report the state of the given radio to the server
     *
     * @param radioId           the radio id
     * @param ok                will the radio be set as valid or not
     * @param urlCheckCallback  the callback to be called with the result
     */
    @Override
    public void checkRadioUrl(final long radioId, final boolean ok, final UrlCheckCallback urlCheckCallback) {
        // A negative id is reported as a failure synchronously on the caller's thread, without a
        // server call.
        if (radioId < 0) {
            if (urlCheckCallback != null){
                urlCheckCallback.onUrlChecked(radioId, false);
            }
            return;
        }
        // The callback runs on the executor thread, not the caller's thread.
        AppExecutors.getInstance().background().execute(() -> {
            boolean success = ok ? RadioApi.markRadioAsSuccess(RADIO_API_URL, session.getApiKey(), radioId) : RadioApi.markRadioAsFailed(RADIO_API_URL, session.getApiKey(), radioId);
            if (urlCheckCallback != null){
                urlCheckCallback.onUrlChecked(radioId, success);
            }
        });
    }

    /**
     * Update the stream link of the
     * @param radio             given radio object
     * @param listener          radio update listener
     */
    @Override
    public void updateRadioUrl(final Radio radio, final RadioUpdateListener listener) {
        // The radio is changed in place. The listener fires on the executor thread only when the
        // first location result has a different link. Any exception, including a null link on the
        // passed radio, is logged and the listener is not called.
        AppExecutors.getInstance().background().execute(() -> {
            try {
                assert session != null;
                // Fetch updated radio information from remote API
                ApiResponse<Radio> response = RadioApi.getRadioAtLocation(
                        RADIO_API_URL,
                        session.getApiKey(),
                        radio.getCountryName(),
                        radio.getStateName(),
                        radio.getCityName(),
                        radio.getName());

                if (response != null && response.isSuccess()) {
                    ArrayList<Radio> updatedRadios = response.getData();
                    if (updatedRadios != null && updatedRadios.size() > 0) {
                        Radio updatedRadio = updatedRadios.get(0);
                        // Update radio if it's different
                        if (!radio.link.equals(updatedRadio.link)) {
                            radio.setLink(updatedRadio.link);
                            listener.onRadioUpdated(radio);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("DCM", e.getMessage() != null ? e.getMessage() : "unexpected error updating radio url.");
            }
        });
    }

    /**
     * Load favorite radios from SharedPreferences storage.
     * 1. Reads favorite radio data from SharedPreferences
     * 2. Reconstructs Radio objects from stored preference data
     * 3. Optionally fetches updated radio data from server (if enabled)
     *
     * The favorite storage format uses key=stringSet pairs where:
     * - Key: Radio ID as string
     * - Value: Set of "field=value" entries with radio metadata
     *
     * @param ctx               the current application context
     * @param listType          the list type (5 for favorites)
     * @return list of favorite radios
     */
    @Override
    public ArrayList<? extends Object> loadFavorites(Context ctx, int listType) {
        if (cache != null) {
            ArrayList<Radio> favorites = new ArrayList<>();
            if (listType == 5) {
                SharedPreferences preferences = ctx.getSharedPreferences("favoritePreferences", Context.MODE_PRIVATE);
                // Check if server synchronization is enabled
                boolean favoritesFromServer = session != null ? session.isEnabled() : false;
                String apiKey = session.getApiKey();
                // Get all stored favorites from SharedPreferences
                Map<String,?> favs = preferences.getAll();
                boolean updateNeeded = false;
                for (Map.Entry<String,?> entry : favs.entrySet()) {
                    // Every key in favoritePreferences must be a decimal radio id. A non-numeric
                    // key throws NumberFormatException here, outside any catch, and ends the whole
                    // call.
                    long radioId = Long.parseLong(entry.getKey());
                    Radio favorite = new Radio(radioId, "", "");
                    // Each stored value must be a string set. Any other stored type throws
                    // ClassCastException here.
                    Object[] favProps = ((HashSet) entry.getValue()).toArray();
                    for (int k = 0; k < favProps.length; k++) {
                        try {
                            String strProp = favProps[k].toString();
                            if (strProp.startsWith("updated=")) {
                                Long update = Long.valueOf(strProp.split("=")[1]);
                                Long now = System.currentTimeMillis();
                                // updateNeeded takes its value from the last "updated=" entry
                                // read. It is not reset for the next favorite, so a stale result
                                // carries over to later entries in iteration order.
                                updateNeeded = (now - update) > updateIntervalMillis;
                            }
                            if (strProp.startsWith("name=")) {
                                favorite.setName(strProp.split("=", 2)[1]);
                            }
                            if (strProp.startsWith("link=")) {
                                favorite.setLink(strProp.split("=", 2)[1]);
                            }
                            if (strProp.startsWith("tags=")) {
                                favorite.setTags(strProp.split("=", 2)[1]);
                            }
                            if (strProp.startsWith("img=")) {
                                favorite.setImage(strProp.split("=", 2)[1]);
                            }
                            if (strProp.startsWith("genre=")) {
                                favorite.setGenre(strProp.split("=", 2)[1]);
                            }
                            if (strProp.startsWith("am=")) {
                                favorite.setAm(strProp.split("=")[1]);
                            }
                            if (strProp.startsWith("fm=")) {
                                String values = strProp.split("=")[1];
                                Double fmValue = 0.0;
                                try {
                                    if (!TextUtils.isEmpty(values)) {
                                        fmValue = Double.parseDouble(values);
                                    }
                                } catch (Exception ignored) {}
                                // An unparseable number stores 0.0 instead of leaving the
                                // frequency unset.
                                favorite.setFrequency(fmValue);
                            }
                            if (strProp.startsWith("country=")) {
                                favorite.setCountry(strProp.split("=", 2)[1]);
                            }
                            if (strProp.startsWith("state=")) {
                                favorite.setState(strProp.split("=", 2)[1]);
                            }
                            if (strProp.startsWith("city=")) {
                                favorite.setCity(strProp.split("=", 2)[1]);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // A favorite is refetched only in remote mode, and only on the first
                    // successful load or when its stored timestamp is older than
                    // updateIntervalMillis.
                    if (favoritesFromServer && (!favoritesLoaded || updateNeeded)) {
                        // Fetch fresh radio data from server
                        try {
                            ApiResponse<Radio> response = RadioApi.getRadioAtLocation(RADIO_API_URL, apiKey, favorite.getCountryName(), favorite.getStateName(), favorite.getCityName(), favorite.getName());
                            if (response != null && response.isSuccess()) {
                                ArrayList<Radio> remoteFavorites = response.getData();
                                if (remoteFavorites != null && remoteFavorites.size() > 0) {
                                    // Update stored favorite with fresh server data
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // The old key is removed before writing because the server
                                    // radio may carry a different id. The new entry is stored
                                    // under favorite.getId() after the replacement, and apply()
                                    // writes both changes asynchronously.
                                    editor.remove(Long.toString(favorite.getId()));
                                    favorite = remoteFavorites.get(0);
                                    Set<String> favoriteVals = favorite.toPrefSet();
                                    // Add timestamp for cache management
                                    favoriteVals.add("updated=" + System.currentTimeMillis());
                                    editor.putStringSet(Long.toString(favorite.getId()), favoriteVals);
                                    editor.apply();
                                }
                            }
                        } catch (Exception e) {
                            Log.d("DCM", e.getMessage() != null ? e.getMessage() : "unexpected error updating favorite radio.");
                        }
                    }
                    try {
                        favorites.add(favorite);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                if (favorites.size() > 0) {
                    for (Radio favorite : favorites) {
                        favorite.setSelected(true);
                    }
                    // favoritesLoaded is set only when at least one favorite was found. With empty
                    // storage, the first-load server refresh stays armed.
                    favoritesLoaded = true;
                }
            }
            return favorites;
        }
        return null;
    }

    /**
     * Check if the cache is valid for a specific data type.
     *
     * @param listType  the list type
     * @return true if cache is valid
     */
    @Override
    public boolean isCacheValid(int listType) {
        if (cache != null){
            return cache.isValid(listType);
        }
        return false;
    }

    /**
     * Invalidate all caches and mark the cached favorites as selected.
     *
     * @param ctx the current application context
     */
    @Override
    public void refreshFavorites(Context ctx) {
        if (cache != null){
            // Clear all data caches to force refresh
            cache.invalidateAll();
            ArrayList<? extends Object> favorites = getCachedList(5);
            if (favorites != null && favorites.size() > 0){
                for (Radio favorite : (ArrayList<Radio>) favorites) {
                    favorite.setSelected(true);
                }
            }
        }
    }

    /**
     * Release the cache and reset the singleton instance.
     */
    @Override
    public void release() {
        if (cache != null){
            cache.release();
            cache = null;
        }
        // This instance keeps working after release, but its cache is null, so its cache methods
        // return null or false or do nothing.
        instance = null;
    }

    /**
     * Get current app session with configuration and API keys.
     * 
     * @return current app configuration
     */
    public AppConfig getSession() {
        return session;
    }

    /**
     * Get the session token.
     * 
     * @return the session token, null if there is no session
     */
    public String getSessionToken() {
        // The token is the session's getLastfmApiKey() value.
        return session != null ? session.getLastfmApiKey() : null;
    }

    /**
     * Master data loading method that coordinates loading of all app data.
     * 1. Checks if refresh is needed based on cache expiration
     * 2. Loads UI configuration, themes and radios
     * 3. Updates last loading timestamp
     *
     * @param ctx the current application context
     */
    public void loadAll(Context ctx) {
        int expiration = session != null ? session.getCacheExpiration() : 0;
        long lastLoading = System.currentTimeMillis() - AppPrefs.getLastUpdate(ctx);
        // Determine if fresh data needs to be loaded based on cache expiration (in hours)
        boolean reload = expiration > 0 ? lastLoading >= (expiration * 60L * 60 * 1000) : false;
        // An expiration of 0 means reload on every call.
        if (!reload && expiration == 0){
            reload = true;
        }
        // The order matters. loadUi runs first because it sets uiConfig, and in remote mode it
        // also syncs the session. loadRadios does nothing unless isUiAvailable() is true, and
        // loadThemes reads isUiAvailable() too, so both depend on what loadUi leaves behind.
        loadUi(ctx, reload);
        loadThemes(ctx, reload);
        loadRadios(ctx, reload);
        
        // Update last loading time if we performed a fresh load
        if (reload && expiration > 0 && session != null && session.isEnabled()){
            if (Connectivity.isOnline(ctx)){
                AppPrefs.setLastUpdate(ctx, System.currentTimeMillis());
            }
        }
    }

    /**
     * Synchronize session data with remote API server.
     * 1. Loads saved preferences from local storage
     * 2. Reads the device identifier
     * 3. Makes API call to get session data and configuration
     * 4. Updates local session with server response
     * 5. Saves updated preferences to storage
     * 
     * @param ctx the current application context
     */
    public void syncSession(Context ctx) {
        // Load any saved session data from local storage
        session.loadPreferences(ctx);
        try {
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Make API call to get session data from remote server
            ApiResponse<AdSession> response = RadioApi.getSession(RADIO_API_URL, session.getApiKey(), session.getSessionId(), session.getAppVersion(ctx), androidId, session.getSubscriptionToken());
            
            if (response != null && response.isSuccess() && response.getData() != null && response.getData().size() > 0) {
                // Extract session data from API response
                ArrayList<AdSession> sessions = response.getData();
                AdSession adSession = sessions.get(0);
                
                // Update session with ad-free product identifiers
                if (!TextUtils.isEmpty(adSession.adsFreeProduct)) {
                    session.setAdsFreeProduct(adSession.adsFreeProduct);
                }
                if (!TextUtils.isEmpty(adSession.adsFreeProduct2)) {
                    session.setAdsFreeProduct2(adSession.adsFreeProduct2);
                }
                session.encryptionKey = adSession.newKey;
                
                // Update session with server-provided configuration
                if (!TextUtils.isEmpty(adSession.sessionId)) {
                    session.setSessionId(adSession.sessionId);
                }
                if (!TextUtils.isEmpty(adSession.bannerId)) {
                    session.setBannerId(adSession.bannerId);
                }
                if (!TextUtils.isEmpty(adSession.nativeAdsId)) {
                    session.setNativeAdsId(adSession.nativeAdsId);
                }
                if (!TextUtils.isEmpty(adSession.interstitialId)) {
                    session.setInterstitialId(adSession.interstitialId);
                }
                if (!TextUtils.isEmpty(adSession.splashAdId)) {
                    session.setSplashAdId(adSession.splashAdId);
                }
                if (!TextUtils.isEmpty(adSession.appId)) {
                    session.setAppId(adSession.appId);
                }
                if (!TextUtils.isEmpty(adSession.adType)) {
                    session.setAdType(adSession.adType);
                }
                if (!TextUtils.isEmpty(adSession.tapjoyKey)) {
                    session.tapjoyKey = adSession.tapjoyKey;
                }
                if (!TextUtils.isEmpty(adSession.bannerIsNative)) {
                    session.setBannerIsNative(adSession.bannerIsNative.equals("1"));
                }
                
                session.adsId = adSession.adsId;
                session.defaultKey = adSession.warnMessage;
                session.extraId = adSession.gotoSite;

                // Update ad configuration parameters
                if (!TextUtils.isEmpty(adSession.adFrequency)) {
                    // A non-numeric frequency throws NumberFormatException, which the catch below
                    // logs. In that case sessionLoaded stays false, nothing is saved and
                    // onLoadDone is not called. Fields already set above stay changed in memory.
                    session.setAdFrequency(Integer.parseInt(adSession.adFrequency));
                }
                if (!TextUtils.isEmpty(adSession.nativeAdsEvery)) {
                    session.setNativeAdsEvery(Integer.parseInt(adSession.nativeAdsEvery));
                }

                // Mark session as successfully loaded
                sessionLoaded = true;
                // Persist updated session to local storage
                session.savePreferences(ctx);
            }
            // onLoadDone runs after every request that completes, successful or not, but not after
            // an exception.
            onLoadDone(ctx);
        } catch (Exception e) {
            Log.e("DCM", "Reading session from server error: " + e.getMessage());
        }
    }

    /**
     * Load radios list from remote API or local assets.
     * - If remote enabled: Check cache, fetch from API if needed
     * - If local mode: Load from bundled JSON assets
     * The first radio becomes the current radio.
     * 
     * @param ctx the current application context
     * @param forceRefresh flag to indicate if this process will need a force refresh
     */
    public void loadRadios(Context ctx, boolean forceRefresh){
        try {
            boolean remoteServer = session != null ? session.isEnabled() : false;
            // Only proceed if UI configuration is available
            if (isUiAvailable()) {
                ArrayList<Radio> radios = null;
                // Define the expected response type for JSON deserialization
                Type typeToken = new TypeToken<ApiResponse<Radio>>(){}.getType();
                
                // Local mode ignores forceRefresh and reads the asset on every call.
                if (!remoteServer) {
                    // Local mode: Load radios from bundled JSON asset file
                    ApiResponse<Radio> result = RadioApi.loadFromAssets(ctx, "radios.json", typeToken);
                    if (result != null && result.isSuccess()) {
                        radios = result.getData();
                        // Store locally loaded data in cache
                        putList(9, radios);
                        // Set first radio as default selection
                        currentRadio = radios != null && radios.size() > 0 ? radios.get(0) : null;
                    }
                } else {
                    // Remote mode: Check cache first, then fetch from API if needed
                    String apiKey = session.getApiKey();
                    // Validity is read before the fetch, so the fallback below uses the state the
                    // cache had when loading started.
                    boolean cacheAvail = isCacheValid(9);
                    
                    // Fetch from API if forced refresh or cache invalid
                    if ((forceRefresh || !cacheAvail) && Connectivity.isOnline(ctx)) {
                        ApiResponse<Radio> result = RadioApi.getRadios(RADIO_API_URL, apiKey, 0, 1);
                        if (result != null && result.isSuccess()) {
                            radios = result.getData();
                            // Set first radio as default selection
                            currentRadio = radios != null && radios.size() > 0 ? radios.get(0) : null;
                            // Cache the fetched radio data
                            if (currentRadio != null) {
                                // A successful fetch is cached only when it holds at least one
                                // radio. An empty result sets currentRadio to null and caches
                                // nothing.
                                putList(9, radios);
                                return;
                            }
                        }
                    }
                    
                    // Fallback: Use cached data if API call failed
                    if (cacheAvail && (radios == null || radios.size() == 0)) {
                        invalidateCache(ctx, 9);
                        radios = (ArrayList<Radio>) getCachedList(9);
                        currentRadio = radios != null && radios.size() > 0 ? radios.get(0) : null;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load UI configuration from remote API or local assets.
     * - Remote enabled: Fetch from API with caching, then sync the session
     * - Local mode: Load from bundled JSON assets
     *
     * @param ctx the current application context
     * @param forceRefresh flag to indicate if this process will need a force refresh
     */
    public void loadUi(Context ctx, boolean forceRefresh) {
        try {
            // Proceed only if session is initialized
            if (session != null) {
                if (session.isEnabled()) {
                    // Remote mode: Load UI configuration from API
                    String apiKey = session.getApiKey();
                    boolean cacheAvail = isCacheValid(6);
                    ArrayList<RemoteConfig> remoteConfigs = null;
                    
                    // Fetch from API if forced refresh or cache invalid
                    if ((forceRefresh || !cacheAvail) && Connectivity.isOnline(ctx)) {
                        ApiResponse<RemoteConfig> result = RadioApi.getRemoteConfig(RADIO_API_URL, apiKey);
                        if (result != null && result.isSuccess()) {
                            remoteConfigs = result.getData();
                            putList(6, remoteConfigs);
                        }
                    }
                    
                    // Fallback to cached data if API call failed
                    if (cacheAvail && (remoteConfigs == null || remoteConfigs.size() == 0)) {
                        invalidateCache(ctx, 6);
                        remoteConfigs = (ArrayList<RemoteConfig>) getCachedList(6);
                    }
                    // When nothing was loaded, uiConfig keeps its previous value.
                    if (remoteConfigs != null && remoteConfigs.size() > 0) {
                        uiConfig = remoteConfigs != null && remoteConfigs.size() > 0 ? remoteConfigs.get(0) : null;
                    }
                    // Update session with any API configuration changes
                    syncSession(ctx);

                } else {
                    // Local mode: Load UI configuration from bundled JSON asset
                    Type typeToken = new TypeToken<ApiResponse<RemoteConfig>>(){}.getType();
                    ApiResponse<RemoteConfig> result = RadioApi.loadFromAssets(ctx, "ui.json", typeToken);
                    if (result != null && result.isSuccess()) {
                        ArrayList<RemoteConfig> uiConfigs = result.getData();
                        uiConfig = uiConfigs != null && uiConfigs.size() > 0 ? uiConfigs.get(0) : null;
                        // Store locally loaded UI configuration in cache
                        putList(6, uiConfigs);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send a statistics event to the remote server on a background thread.
     * 
     * @param action the event type code
     * @param extra additional data for the event
     */
    public void sendStat(final int action, final String extra) {
        try {
            // Run asynchronously to prevent UI thread blocking
            AppExecutors.getInstance().background().execute(() -> {
                RadioApi.logAction(RADIO_API_URL, action, extra, session.getSessionId(), session.adsId);
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Load the theme from remote API or assets and save it.
     *
     * @param ctx the current application context
     * @param forceRefresh flag to indicate if this process will need a force refresh
     */
    public void loadThemes(Context ctx, boolean forceRefresh) {
        try {
            // Get current theme version for comparison
            int version = AppPrefs.getThemeVersion(ctx);
            if (session != null){
                if (!session.isEnabled()) {
                    // Local mode: Load default theme from assets
                    ApiResponse<Theme> result = RadioApi.loadFromAssets(ctx, "themes.json", new TypeToken<ApiResponse<Theme>>(){}.getType());
                    if (result != null && result.isSuccess()) {
                        ArrayList<Theme> themes = result.getData();
                        if (themes != null && themes.size() > 0) {
                            // The asset theme is saved only when the stored theme version is 0, so
                            // an existing theme is not replaced.
                            if (version == 0) {
                                AppPrefs.saveTheme(ctx, themes.get(0), RADIO_API_URL);
                            }
                        }
                    }
                } else {
                    // Remote mode: Check for theme updates from API
                    boolean uiAvailable = isUiAvailable();
                    String apiKey = session.getApiKey();
                    boolean cacheAvail = isCacheValid(4);
                    
                    // Fetch new theme if none exists, UI available and forced, or cache missing
                    if (version == 0 || (uiAvailable && forceRefresh) || !cacheAvail) {
                        ArrayList<Theme> themes = null;
                        if (Connectivity.isOnline(ctx)) {
                            ApiResponse<Theme> result = RadioApi.getDefaultThemes(RADIO_API_URL, apiKey);
                            if (result != null && result.isSuccess()) {
                                themes = result.getData();
                                putList(4, themes);
                            }
                        }
                        
                        // Fallback to cached themes if API call failed
                        if (cacheAvail && (themes == null || themes.size() == 0)) {
                            invalidateCache(ctx, 4);
                            themes = (ArrayList<Theme>) getCachedList(4);
                        }
                        // Apply first available theme
                        if (themes != null && themes.size() > 0) {
                            // Only the first theme in the list is applied.
                            AppPrefs.saveTheme(ctx, themes.get(0), RADIO_API_URL);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the application directory for file storage.
     * Creates directory if it doesn't exist on external storage.
     * 
     * @return the app directory in external storage, null if unavailable
     */
    public File getAppDir() {
         // Returns null without touching the file system when storage is not mounted. getTempDir
         // and the cache directory then become null as well.
         if (!Connectivity.isStorageMounted()) {
            return null;
        }
        try {
            // Create app-specific directory on external storage
            File dir = new File(Environment.getExternalStorageDirectory(), "xradio");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get the temporary files directory within the app directory.
     * 
     * @return the temporary files directory, or null if app directory unavailable
     */
    public File getTempDir() {
        File appDir = getAppDir();
        if (appDir != null) {
            // The leading dot keeps the folder out of plain directory listings on Unix-like
            // systems.
            File tempDir = new File(appDir, ".temp");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            return tempDir;
        }
        return null;
    }

    /**
     * Invalidate the cache of a specific list type.
     * Invalidating the radio list (type 2) also invalidates the favorites
     * and reapplies their selection to the radio list.
     *
     * @param listType the list type
     */
    @Override
    public void invalidateCache(Context ctx, int listType){
        if (cache != null){
            cache.invalidate(listType);
            // Invalidating the radio list also invalidates the favorites. The recursion stops
            // there because list 5 does not cascade.
            if (listType == 2) {
                invalidateCache(ctx, 5);
                // Reapply favorite selection to the radio list
                applySelection((ArrayList<BaseItem>) getCachedList(2), 5);
            }
        }
    }

    /**
     * Cache data list with type identifier.
     * 
     * @param listType the type identifier for the data
     * @param data the data list to cache
     */
    @Override
    public void putList(int listType, ArrayList<? extends Object> data) {
        if (cache != null){
            cache.put(listType, data);
        }
    }

    /**
     * Clear cached data for specific type.
     * 
     * @param listType the type identifier to clear
     */
    @Override
    public void clearList(int listType) {
        if (cache != null){
            cache.clear(listType);
        }
    }

    /**
     * Clear a specific list on a background thread.
     *
     * @param listType the list type to clear
     */
    @Override
    public void refreshListAsync(int listType){
        AppExecutors.getInstance().background()
                .execute(() -> refreshList(listType));
    }

    /**
     * Clear the cached list.
     * 
     * @param listType the list type to clear
     */
    private void refreshList(int listType){
        clearList(listType);
    }

    /**
     * Add an item to the beginning of a cached list.
     * 
     * @param listType the type of list to modify
     * @param item the item to add to the front of the list
     */
    @Override
    public void putItem(int listType, Object item){
        putItemAt(listType, 0, item);
    }

    /**
     * Add an item at a specific position in a cached list.
     * 
     * @param listType the type of list to modify
     * @param position the position to insert the item
     * @param item the item to add to the list
     */
    @Override
    public void putItemAt(int listType, int position, Object item) {
        if (cache != null){
            cache.setAt(listType, position, item);
        }
    }

    /**
     * Check if a specific item exists in a cached list.
     * 
     * @param listType the type of list to search
     * @param item the item to search for
     * @return true if the item exists in the list
     */
    @Override
    public boolean hasItem(int listType, Object item) {
        if (cache != null){
            return cache.contains(listType, item);
        }
        return false;
    }

    /**
     * Mark a specific item as selected/unselected in a list.
     * 
     * @param items the list of items to search
     * @param id the item ID to find and update
     * @param selected the selection state to set
     * @return the position of the updated item, or -1 if not found
     */
    @Override
    public int markSelected(ArrayList<? extends BaseItem> items, long id, boolean selected){
        if (items != null && items.size() > 0) {
            for (BaseItem item : items) {
                if (item.getId() == id) {
                    item.setSelected(selected);
                    // The index comes from indexOf, which matches by equals() rather than
                    // identity.
                    return items.indexOf(item);
                }
            }
        }
        return -1;
    }

    /**
     * Apply selection state to a list based on another list.
     * Items found in the source list are marked as selected, the others as unselected.
     * 
     * @param items the target list to update
     * @param sourceType the source list type containing selected items
     */
    @Override
    public void applySelection(ArrayList<? extends BaseItem> items, int sourceType){
        ArrayList<? extends Object> sourceList = getCachedList(sourceType);
        if (items != null && items.size() > 0) {
            for (BaseItem item : items) {
                // If the source list is missing, every item ends up unselected.
                item.setSelected(containsId((ArrayList<BaseItem>) sourceList, item.getId()));
            }
        }
    }

    /**
     * Check if a list contains an item with the specified ID.
     * 
     * @param items the list to search
     * @param id the ID to search for
     * @return true if an item with the specified ID exists
     */
    private boolean containsId(ArrayList<? extends BaseItem> items, long id){
            try {
                if (items != null && items.size() > 0) {
                    for (BaseItem item : items) {
                        if (item.getId() == id) {
                            return true;
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        return false;
    }

    /**
     * Compare two lists for equality by size, order, and item equality.
     * 
     * @param list1 the first list to compare
     * @param list2 the second list to compare
     * @return true if both lists are non-empty and identical
     */
    @Override
    public boolean listsEqual(ArrayList<? extends BaseItem> list1, ArrayList<? extends BaseItem> list2){
        try {
            int size1 = list1 != null ? list1.size() : 0;
            int size2 = list2 != null ? list2.size() : 0;
            // Two lists that are both null or both empty count as unequal.
            if (size1 > 0 && size2 > 0) {
                if (size1 == size2) {
                    // Compare each item in the lists
                    for (int i = 0; i < size1; i++) {
                        if (!list1.get(i).equals(list2.get(i))) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get the current radio.
     * 
     * @return the current radio instance
     */
    public Radio getCurrentRadio() {
        return currentRadio;
    }

    /**
     * Get the current UI configuration.
     *
     * @return the UI configuration, or null if not loaded
     */
    public RemoteConfig getUiConfig() {
        return uiConfig;
    }

    /**
     * Called after the session has been read from the server.
     * 
     * @param ctx the current application context
     */
    public void onLoadDone(Context ctx) {

    }

    /**
     * Filter the cached radio list by the given text.
     * 
     * @param text the search term
     * @return API response containing copies of the matching radios
     */
    public ApiResponse<Radio> searchRadios(String text) {
        ApiResponse<Radio> result = new ApiResponse<>(200, "");
        // Return empty result for empty search
        if (TextUtils.isEmpty(text)) {
            // An empty search returns code 200 with no data set.
            return result;
        }
        // Only the search text is lowercased, using the default locale. The radio fields are
        // compared as stored, so "Rock" becomes "rock" but still matches only lowercase field
        // text.
        text = text.toLowerCase();
        ArrayList<? extends Object> radios = getCachedList(2);
        
        if (radios != null && radios.size() > 0) {
            ArrayList<Radio> filteredRadios = new ArrayList<>();
            result.setData(filteredRadios);
            for (Radio radio : (ArrayList<Radio>) radios) {
                String country = radio.getCountryName();
                String tags = radio.getTags();
                
                // Add radio to results if it matches search criteria
                if ((country != null && country.startsWith(text)) || (tags != null && tags.contains(text))) {
                    // Matches are added as copy() results, not as the cached instances.
                    Radio copy = radio.copy();
                    filteredRadios.add(copy);
                }
            }
        }
        return result;
    }

    /**
     * Check if UI configuration is loaded and not disabled.
     * 
     * @return true if UI is available for use
     */
    public boolean isUiAvailable() {
        return uiConfig != null && !uiConfig.isDisabled();
    }
}
