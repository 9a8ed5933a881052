/*
 * Holds the app's ad, API and subscription settings, filled by Gson from the annotated JSON keys
 * or by setDefaults, and mirrors a subset to the default SharedPreferences. loadPreferences reads
 * each stored key with the current field as fallback, so calling setDefaults and then
 * loadPreferences lets saved values win over the defaults. savePreferences writes the same keys
 * back, which makes the pair a round trip for those fields. The remaining fields live only in
 * memory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;

public class AppConfig {

	/**
	 * These four fields carry no annotation, so Gson maps them by their Java names. encryptionKey
	 * and adsId are also persisted by savePreferences.
	 */
	public String encryptionKey;
	public String extraId;
	public String defaultKey;
	public String adsId;

	@SerializedName("api_key")
	private String apiKey;
	@SerializedName("ad_type")
	private String adType;
	@SerializedName("banner_id")
	private String bannerId;
	@SerializedName("nativeadsid")
	private String nativeAdsId;
	/**
	 * Stored in preferences under nativeadsevery1 rather than its JSON key, so the saved and
	 * served names differ.
	 */
	@SerializedName("nativeadsevery")
	private int nativeAdsEvery=0;
	@SerializedName("interstitialid")
	private String interstitialId;
	@SerializedName("splashadid")
	private String splashAdId;
	@SerializedName("app_id")
	private String appId;

	@SerializedName("bannerisnative")
	private boolean bannerIsNative=false;

	@SerializedName("default_SessionID")
	private String sessionId;
	@SerializedName("subscriptiontoken")
	private String subscriptionToken;
	@SerializedName("internalversion")
	private String internalVersion;
	@SerializedName("lastfm_api_key")
	private String lastfmApiKey;

	/**
	 * Starts at 4. Because the class has a no-argument constructor, Gson runs it, and this value
	 * survives when the JSON leaves the key out.
	 */
	@SerializedName("AdFrequency")
	private int adFrequency = 4;
	@SerializedName("AdsFreeProduct")
	public String adsFreeProduct = "radiopick.monthly.subscription.1";
	@SerializedName("AdsFreeProduct2")
	public String adsFreeProduct2 = "radiopick.monthly.subscription.12";

	@SerializedName("tapJoy_Key")
	public String tapjoyKey;

	@SerializedName("cache_expiration")
	private int cacheExpiration;

	public AppConfig() {
	}

	public void setSubscriptionToken(String token) {
		subscriptionToken = token;
	}

	public String getSubscriptionToken() {
		return subscriptionToken;
	}

	public int getAdFrequency() {
		// Negative values are repaired in place: a stored -2 becomes 4 and stays 4 afterwards,
		// while 0 passes through unchanged.
		if (adFrequency<0)adFrequency=4;
		return adFrequency;
	}

	public void setAdFrequency(int adFrequency) {
		this.adFrequency = adFrequency;
	}

	public int getNativeAdsEvery() {
		return nativeAdsEvery;
	}

	public void setNativeAdsEvery(int nativeAdsEvery) {
		this.nativeAdsEvery = nativeAdsEvery;
	}

	public boolean isBannerIsNative() {
		return bannerIsNative;
	}

	public void setBannerIsNative(boolean bannerIsNative) {
		this.bannerIsNative = bannerIsNative;
	}

	public String getAdsFreeProduct() {
		return adsFreeProduct;
	}

	public void setAdsFreeProduct(String adsFreeProduct) {
		this.adsFreeProduct = adsFreeProduct;
	}

	public String getAdsFreeProduct2() {
		return adsFreeProduct2;
	}

	public void setAdsFreeProduct2(String adsFreeProduct2) {
		this.adsFreeProduct2 = adsFreeProduct2;
	}

	/**
	 * Returns the installed version code as text, falling back to internalVersion only when the
	 * package lookup fails.
	 */
	public String getAppVersion(Context context){
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// From API 28 the long version code is read, since older releases only offer the int
			// versionCode field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				return String.valueOf(pInfo.getLongVersionCode());
			}

			return String.valueOf(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return internalVersion;
		}
	}
	public void setInternalVersion(String internalVersion) {
		this.internalVersion = internalVersion;
	}

	public String getAdType() {
		return adType;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getLastfmApiKey() {
		return lastfmApiKey;
	}

	public int getCacheExpiration() {
		return cacheExpiration;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getBannerId() {
		return bannerId;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public String getNativeAdsId() {
		return nativeAdsId;
	}

	public void setNativeAdsId(String nativeAdsId) {
		// Null is ignored, so this setter cannot wipe an earlier id. loadPreferences assigns the
		// field directly and is not bound by this check.
		if (nativeAdsId != null)this.nativeAdsId = nativeAdsId;
	}

	public String getInterstitialId() {
		return interstitialId;
	}

	public void setInterstitialId(String interstitialId) {
		this.interstitialId = interstitialId;
	}

	public String getSplashAdId() {
		return splashAdId;
	}

	public void setSplashAdId(String splashAdId) {
		this.splashAdId = splashAdId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	/**
	 * Overwrites the ad ids, API key, ad type, internal version and both product names with fixed
	 * values. Run it before loadPreferences so that stored values take precedence.
	 */
	public void setDefaults() {
		setApiKey("YOUR_API_KEY");
		setAdType("admob");
		setBannerId("YOUR_ADMOB_BANNER_ID");
		setNativeAdsId("YOUR_ADMOB_NATIVE_ID");
		setInterstitialId("YOUR_ADMOB_INTERSTITIAL_ID");
		setSplashAdId("YOUR_ADMOB_SPLASH_ID");
		setAppId("YOUR_ADMOB_APP_ID");
		setInternalVersion("P4.2");
		setAdsFreeProduct("radiopick.monthly.subscription.1");
		setAdsFreeProduct2("radiopick.monthly.subscription.12");
	}

	public boolean isEnabled() {
		return true;
	}

	public void loadPreferences(Context context) {
		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);

		// Each read passes the current field as the default, so a key absent from preferences
		// leaves that field as it was.
		encryptionKey = sh.getString("EncryptionKey",encryptionKey);


		sessionId = sh.getString("sessionID", sessionId);
		bannerId  = sh.getString("bannerId", bannerId);
		nativeAdsId = sh.getString("nativeadsid", nativeAdsId);
		// The int is read from nativeadsevery1, the same key savePreferences writes.
		nativeAdsEvery = sh.getInt("nativeadsevery1", nativeAdsEvery);
		interstitialId  = sh.getString("interstitialId", interstitialId);
		splashAdId  = sh.getString("splashAdId", splashAdId);
		appId  = sh.getString("appId", appId);
		adsId = sh.getString("adsID", adsId);
		adType = sh.getString("ad_type", adType);
	}
	
	public void savePreferences(Context context) {
		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor ed = sh.edit();

		// putString with a null value removes that key, so a null field here makes the next load
		// keep whatever is already in memory.
		try {
			ed.putString("EncryptionKey", encryptionKey);

			ed.putString("sessionID", sessionId);
			ed.putString("bannerId", bannerId);
			ed.putString("nativeadsid", nativeAdsId);
			ed.putInt("nativeadsevery1", nativeAdsEvery);

			ed.putString("interstitialId", interstitialId);
			ed.putString("splashAdId", splashAdId);
			ed.putString("adsID", adsId);
			ed.putString("appId", appId);
			ed.putString("ad_type", adType);
		} catch (Exception e){}

		// apply writes asynchronously and runs even if a put threw, keeping every value queued
		// before the failure.
		ed.apply();
	}
}
