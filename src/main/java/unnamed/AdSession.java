/*
 * Carries one session reply that Gson fills from the JSON keys named in each annotation. Every
 * value is kept as a string, even counts and flags such as the ad frequency. Identity rests on the
 * session id alone, so sets and maps treat two replies with the same id as one object.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AdSession {
	
	@SerializedName("sessionid")
	public String sessionId;
	@SerializedName("bannerid")
	public String bannerId;
	@SerializedName("nativeadsid")
	public String nativeAdsId;
	@SerializedName("interstitialid")
	public String interstitialId;
	@SerializedName("splashadid")
	public String splashAdId;
	@SerializedName("appid")
	public String appId;
	@SerializedName("adtype")
	public String adType;
	@SerializedName("adfreq")
	public String adFrequency;
	@SerializedName("warnMsg")
	public String warnMessage;

	@SerializedName("gotosite")
	public String gotoSite;
	@SerializedName("newkey")
	public String newKey;
	@SerializedName("adsid")
	public String adsId;
	@SerializedName("tapjoykey")
	public String tapjoyKey;
	@SerializedName("nativeadsevery")
	public String nativeAdsEvery;
	@SerializedName("bannerisnative")
	public String bannerIsNative;

	@SerializedName("AdsFreeProduct")
	public String adsFreeProduct;
	@SerializedName("AdsFreeProduct2")
	public String adsFreeProduct2;

	/**
	 * Only sessionId is compared, and TextUtils.equals also counts two null ids as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==null || (obj instanceof AdSession)==false)return false;
		AdSession session2 = (AdSession)obj;
		return TextUtils.equals(sessionId, session2.sessionId);
	}

	/**
	 * A null id hashes to 0, which keeps this consistent with equals treating two null ids as
	 * equal.
	 */
	@Override
	public int hashCode() {
		return sessionId != null ? sessionId.hashCode() : 0;
	}

}
