/*
 * Builds query URLs for a fixed endpoint path on a caller-given base URL, fetches them through
 * HttpFetcher and parses the JSON into ApiResponse objects with ResponseParser. Every request
 * funnels into requestData, which may serve a reply from the static cache: a LinkedHashMap keyed
 * by full URL that holds encrypted bodies with a timestamp. saveCache and restoreCache move that
 * map to and from private SharedPreferences, and cacheDirty tells saveCache whether anything
 * changed since the last save or restore. Failures are printed and reported as null or false
 * rather than thrown, except by the two cache persistence methods.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class RadioApi implements ApiSource {
	/**
	 * The method name fills %1$s, so getRadios yields baseUrl followed by
	 * /api2/api-pick.php?method=getRadios. Each caller then appends further parameters with &.
	 */
	private final static String API_URL_FORMAT = "/api2/api-pick.php?method=%1$s";

	public static ApiResponse<Radio> getRadios(String baseUrl, String api, long genreId, int offset, int limit) {
		// Empty location strings and a null keyword add no filters, and the reply may come from
		// the cache.
		return RadioApi.getRadios(baseUrl, api, genreId, null, offset, limit, false, "", "", "", false);
	}

	public static ApiResponse<Radio> getRadiosByQuery(String baseUrl, String api, String keyword, int offset, int limit, String country, String state, String city) {
		// Passing -1 as genre id leaves the genre filter out of the URL.
		return RadioApi.getRadios(baseUrl, api, -1, keyword, offset, limit, false, country, state, city, false);
	}

	public static ApiResponse<Radio> getRadios(String baseUrl, String api, int offset, int limit) {
		return RadioApi.getRadios(baseUrl, api, -1, null, offset, limit, false, "", "", "", false);
	}

	// Fetches the first radio matching the location and keyword, bypassing the cache
	public static ApiResponse<Radio> getRadioAtLocation(String baseUrl, String api, String country, String state, String city, String keyword) {
		return RadioApi.getRadios(baseUrl, api, -1, keyword, 0, 1, false, country, state, city, true);
	}

	public static boolean markRadioAsFailed(String baseUrl, String api, long radioId){
		// Ids of 0 or below return false without any request.
		if(radioId<=0)return false;
		try {
			StringBuilder url = new StringBuilder(baseUrl);
			url.append(String.format(API_URL_FORMAT,"markRadioAsFailed"));
			url.append("&api_key=" + api);
			url.append("&radioid=" + radioId );

			String url1 = url.toString();
			DebugLog.log("DCM", "==========>sendMarkRadioAsFailed=" + url1);
			// With checkCache false the call always goes to the server, and its reply is never
			// cached.
			ApiResponse<Radio> result = requestData(url1, new TypeToken<ApiResponse<Radio>>() {
			}.getType(), false, true);


			// True only when a reply arrived and parsed as success. A failed fetch yields null
			// here, which gives false.
			if(result!=null){
				if(result.isSuccess()){
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same request shape as markRadioAsFailed, naming the markRadioAsSuccess method instead.
	 */
	public static boolean markRadioAsSuccess(String baseUrl, String api, long radioId){
		if(radioId<=0)return false;
		try {
			StringBuilder url = new StringBuilder(baseUrl);
			url.append(String.format(API_URL_FORMAT,"markRadioAsSuccess"));
			url.append("&api_key=" + api);
			url.append("&radioid=" + radioId );

			String url1 = url.toString();
			DebugLog.log("DCM", "==========>sendMarkRadioAsFailed=" + url1);
			ApiResponse<Radio> result = requestData(url1, new TypeToken<ApiResponse<Radio>>() {
			}.getType(), false, true);


			if(result!=null){
				if(result.isSuccess()){
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each parameter is added only when it narrows the query: offset and limit when 0 or more,
	 * genre id when positive, and strings when non-empty, with strings URL-encoded. For example,
	 * offset 20, limit 10, genre 3 and no other filters give method=getRadios, then the api_key,
	 * then &offset=20&limit=10&genre_id=3.
	 */
	public static ApiResponse<Radio> getRadios(String baseUrl, String api, long genreId, String keyword, int offset, int limit,
	boolean onlyVip, String country, String state, String city, boolean atThisPosition) {
		ApiResponse<Radio> radioList = null;
		try {

			StringBuilder url = new StringBuilder(baseUrl);
			url.append(String.format(API_URL_FORMAT,"getRadios"));

			url.append("&api_key=" + api);
			if (offset >= 0) {
				url.append("&offset=" + offset);
			}
			if (limit >= 0) {
				url.append("&limit=" + limit);
			}

			if (genreId > 0) {
				url.append("&genre_id=" + genreId);
			}
			Log.d("location : ",""+country +"-"+state+"-"+city);
			if (!TextUtils.isEmpty(country)) {
				url.append("&country=" + UrlEncoder.encode(country));
			}
			if (!TextUtils.isEmpty(state)) {
				url.append("&state=" + UrlEncoder.encode(state));
			}
			if (!TextUtils.isEmpty(city)) {
				url.append("&city=" + UrlEncoder.encode(city));
			}
			if (!TextUtils.isEmpty(keyword)) {
				url.append("&q=" + UrlEncoder.encode(keyword));
			}


			String url1 = url.toString();
			DebugLog.log("DCM", "==========>getListRadioModel=" + url1);
			// atThisPosition true bypasses the cache. Otherwise a cached reply counts as fresh
			// while its age is at most 1 whole day.
			radioList = requestData(url1, new TypeToken<ApiResponse<Radio>>() {
			}.getType(), !atThisPosition, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return radioList;
	}

	public static ApiResponse<Radio> getRadiosByGenre(String baseUrl, String api, long stateId, String keyword, int offset,
	                                                  int limit) {
		ApiResponse<Radio> radioList = null;
		// A state id of 0 returns null without a request, while a negative id sends the query
		// without any state_id filter. The request names getRadiosByCity, and its reply can stay
		// cached for up to 5 days.
		if (stateId != 0) {
			try {
				StringBuilder url = new StringBuilder(baseUrl);
				url.append(String.format(API_URL_FORMAT,"getRadiosByCity"));
				url.append("&api_key=" + api);
				if (offset >= 0) {
					url.append("&offset=" + offset);
				}
				if (limit >= 0) {
					url.append("&limit=" + limit);
				}
				if (stateId > 0) {
					url.append("&state_id=" + stateId);
				}
				if (!TextUtils.isEmpty(keyword)) {
					url.append("&q=" + UrlEncoder.encode(keyword));
				}

				String url1 = url.toString();
				DebugLog.log("DCM", "==========>getListRadioByStateModel=" + url1);
				radioList = requestData(url1, new TypeToken<ApiResponse<Radio>>() {
				}.getType(), true, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return radioList;
	}

	public static ApiResponse<Country> getCountries(String baseUrl, String api, String keyword, int offset, int limit) {
		ApiResponse<Country> countryList = null;
		try {
			StringBuilder url = new StringBuilder(baseUrl);
			url.append(String.format(API_URL_FORMAT,"getCountriesData"));
			url.append("&api_key=" + api);
			if (offset >= 0) {
				url.append("&offset=" + offset);
			}
			// Here a limit of 0 is left out, whereas getRadios sends limit=0.
			if (limit > 0) {
				url.append("&limit=" + limit);
			}
			if (!TextUtils.isEmpty(keyword)) {
				url.append("&q=" + UrlEncoder.encode(keyword));
			}

			String url1 = url.toString();
			DebugLog.log("DCM", "==========>getListCountryModel=" + url1);
			countryList = requestData(url1, new TypeToken<ApiResponse<Country>>() {
			}.getType(), true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countryList;
	}

	public static ApiResponse<RadioState2> getStates(String baseUrl, String api, long countryId, int offset, int limit) {
		ApiResponse<RadioState2> stateList = null;

		try {
			StringBuilder url = new StringBuilder(baseUrl);
			url.append(String.format(API_URL_FORMAT,"getStatesData"));
			url.append("&api_key=" + api);
			if (offset >= 0) {
				url.append("&offset=" + offset);
			}
			if (limit > 0) {
				url.append("&limit=" + limit);
			}
			if (countryId > 0) {
				url.append("&country_id=" + countryId);
			}

			String url1 = url.toString();
			DebugLog.log("DCM", "==========>getListStateModel=" + url1);
			stateList = requestData(url1, new TypeToken<ApiResponse<RadioState2>>() {
			}.getType(), true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stateList;
	}

	public static ApiResponse<LocationInfo> getLocation(String baseUrl, String api, String countryCode, String stateName, String cityName) {
		ApiResponse<LocationInfo> locationList = null;
		try {
			StringBuilder url = new StringBuilder(baseUrl);
			url.append(String.format(API_URL_FORMAT, "getLocationData"));
			url.append("&api_key=" + api);
			// The country code is appended as given, while the state and city names are
			// URL-encoded.
			url.append("&iso_code=" + countryCode);
			url.append("&state_name=" + UrlEncoder.encode(stateName));
			url.append("&city_name=" + UrlEncoder.encode(cityName));
			String url1 = url.toString();
			DebugLog.log("DCM", "==========>getListCountryModel=" + url1);
			locationList = requestData(url1,
					new TypeToken<ApiResponse<LocationInfo>>() {
					}.getType(), true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return locationList;
	}

	public static ApiResponse<RemoteConfig> getRemoteConfig(String baseUrl, String api) {
		ApiResponse<RemoteConfig> uiModel = null;
		try {
			StringBuilder url = new StringBuilder(baseUrl);
			url.append(String.format(API_URL_FORMAT,"getRemoteConfigs"));
			url.append("&api_key=" + api);


			String url1 = url.toString();
			DebugLog.log("DCM", "==========>getUIConfigModel=" + url1);
			uiModel = requestData(url1,
					new TypeToken<ApiResponse<RemoteConfig>>() {
					}.getType(), true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uiModel;
	}
	public static ApiResponse<Theme> getDefaultThemes(String baseUrl, String api) {
		// Offset and limit of -1 drop paging from the URL, and app type 1 is always sent.
		return getThemes(baseUrl,api,-1,-1,1);
	}

	public static ApiResponse<Theme> getThemes(String baseUrl, String api, int offset, int limit, int appType ) {
		ApiResponse<Theme> result = null;
		try {
			StringBuilder url = new StringBuilder(baseUrl);
			url.append(String.format(API_URL_FORMAT,"getThemes"));
			url.append("&api_key=" + api);
			if (offset >= 0) {
				url.append("&offset=" + offset);
			}
			if (limit > 0) {
				url.append("&limit=" + limit);
			}

			if (appType > 0) {
				url.append("&app_type=" + appType);
			}
			String url1 = url.toString();
			DebugLog.log("DCM", "==========>getListThemes=" + url1);
			result = requestData(url1, new TypeToken<ApiResponse<Theme>>() {
			}.getType(), true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads one character at a time until read returns -1, giving the whole remaining body as a
	 * string.
	 */
	private static String readStream(Reader stream) throws IOException {
		StringBuilder ret = new StringBuilder();
		int c;
		while ((c = stream.read()) != -1)
			ret.append((char) c);
		return ret.toString();
	}

	/**
	 * Insertion order makes the first iterator entry the oldest inserted URL. Storing an existing
	 * URL again updates its entry without moving it.
	 */
	public static Map<String, CacheEntry> cache = new LinkedHashMap<String, CacheEntry>();
	public static String cacheKey = "";
	/**
	 * Set by cacheResponse and cleared by saveCache and restoreCache. saveCache writes nothing
	 * while it is false.
	 */
	public static boolean cacheDirty = false;

	private static void cacheResponse(String url, String data) throws Exception {
		// Evicts one oldest entry before inserting, so the size settles at 51: at 51 entries one
		// is removed, and the new one brings the count back to 51.
		if (cache.size() > 50) {
			Map.Entry<String, CacheEntry> entry = cache.entrySet().iterator().next();
			cache.remove(entry.getKey());
		}

		CacheEntry entry = cache.get(url);
		if (entry == null) {
			entry = new CacheEntry();
			cache.put(url, entry);
		}

		// The age that requestData checks counts from the latest store of this URL, not the first.
		entry.timestamp = Calendar.getInstance().getTime();
		CryptoUtil.setKey("CACHE_KEY_PLACEHOLDER_0123456789");
		entry.encrypt(data);

		cacheDirty = true;
	}

	public static void saveCache(Context context) throws Exception {
		// Below API 19 nothing is written, and the cache lives only in memory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (cacheDirty) {
				cacheDirty = false;

				SharedPreferences preferences = context.getSharedPreferences("RADIOAPPaerius", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();

				CryptoUtil.setKey("CACHE_KEY_PLACEHOLDER_0123456789");

				// Entries of an earlier, longer save go, so restoreCache reads only these.
				editor.clear();
				// Indexes start at 1 and rise only for written entries, giving the unbroken 1..n
				// sequence that restoreCache walks until the first gap. For each index i,
				// cache-1-i holds the encrypted URL, cache-2-i the timestamp in milliseconds and
				// cache-3a-i the encrypted body in Base64.
				int i = 0;
				for (String key : cache.keySet()) {
					CacheEntry entry = cache.get(key);
					if (entry != null) {
						key = CryptoUtil.encrypt(key, "CACHE_KEY_PLACEHOLDER_0123456789");

						++i;
						editor.putString("cache-1-" + Integer.toString(i), key);
						editor.putLong("cache-2-" + Integer.toString(i), entry.timestamp.getTime());
						editor.putString("cache-3a-" + Integer.toString(i), Base64.encodeToString(entry.data, Base64.DEFAULT));
					}
				}

				editor.apply();
			}
		}
	}

	public static void restoreCache(Context context) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			cacheDirty = false;

			SharedPreferences preferences = context.getSharedPreferences("RADIOAPPaerius", Context.MODE_PRIVATE);

			CryptoUtil.setKey("CACHE_KEY_PLACEHOLDER_0123456789");

			// The map is emptied first, so restored entries replace whatever is in memory.
			cache.clear();
			for (int i = 0; ;) {
				String key = preferences.getString("cache-1-" + Integer.toString(++i), null);
				if (key == null) {
					break;
				}

				CacheEntry entry = new CacheEntry();

				key = CryptoUtil.decrypt(key, "CACHE_KEY_PLACEHOLDER_0123456789");

				// A missing timestamp reads as 0, the epoch, which makes requestData treat the
				// entry as stale and fetch again.
				long timeStamp = preferences.getLong("cache-2-" + Integer.toString(i), 0);
				entry.timestamp = new Date();
				entry.timestamp.setTime(timeStamp);

				String temp = preferences.getString("cache-3a-" + Integer.toString(i), null);
				// Without a stored body the entry keeps null data.
				if (temp != null)  entry.data = Base64.decode(temp, Base64.DEFAULT); else entry.data = null;

				cache.put(key, entry);

				// a key that cannot be decrypted ends the restore
				if (key == null) {
					break;
				}
			}
		} else {
			// Below API 19 only the flag resets, and the in-memory map is left as is.
			cacheDirty = false;
		}
	}

	public static ApiResponse<AdSession> getSession(String baseUrl, String api, String currentId, String version, String deviceId,
			String subToken) {
		ApiResponse<AdSession> session = null;
		try {
			StringBuilder url = new StringBuilder(baseUrl);
			url.append(String.format(API_URL_FORMAT,"getSessionID"));
			// Unlike most requests here, every parameter, the API key included, is URL-encoded.
			url.append("&api_key=" + UrlEncoder.encode(api));
			url.append("&currentid=" + UrlEncoder.encode(currentId));
			url.append("&ver=" + UrlEncoder.encode(version));
			url.append("&devid=" + UrlEncoder.encode(deviceId));
			// The token is sent only when non-null, so an empty token still adds an empty subtoken
			// parameter.
			if (subToken != null){
				url.append("&subtoken=" + UrlEncoder.encode(subToken));
			}


			String url1 = url.toString();
			Log.d("getting session:", baseUrl);
			// Uses the cache with the 1-day window, so a repeat call with the same ids, version,
			// device and token can get the stored reply.
			session = requestData(url1, new TypeToken<ApiResponse<AdSession>>() {
			}.getType(), true, true);
			if (session != null) {
				// Replaces the full request URL that requestData stored as source with the base
				// URL, so callers see which server answered.
				session.source = baseUrl;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return session;
	}

	/**
	 * Returns a parsed reply from cache or network, or null on any failure. With checkCache false,
	 * the reader goes straight to the parser and nothing is stored. With checkCache true, a cached
	 * entry is used while its age in whole days is at most 1 for shortCache or 5 otherwise. Stale
	 * or undecryptable entries are removed and refetched, and a fresh reply is buffered as text so
	 * it can be both parsed and stored.
	 */
	private static <T> ApiResponse<T> requestData(String url, Type type, boolean checkCache, boolean shortCache) {
		ApiResponse<T> result = null;
		try {
			boolean fetchFromServer = !checkCache;
			String cacheData = "";
			if (checkCache) {
				CacheEntry entry = cache.get(url);
				if (entry != null) {
					// Integer division truncates, so an entry 1 day 23 hours old counts as 1 and
					// stays fresh under the short window. An entry 2 days old counts as 2 and is
					// refetched.
					int cacheDuration = (int) ((Calendar.getInstance().getTime().getTime()
							- entry.timestamp.getTime()) / 1000 / 60 / 60 / 24);
					fetchFromServer = (cacheDuration > ((shortCache) ? 1 : 5));
					if (fetchFromServer) {
						cache.remove(url);
					}
					else {
						cacheData = entry.decrypt(cacheKey);
						// A body that decrypts to null or empty is treated as a miss and fetched
						// again.
						if (cacheData == null || cacheData.isEmpty()) {
							cache.remove(url);
							fetchFromServer = true;
							Log.e("DCM", "getListDataFromServer: Error decrypting cache: " + url);
						}
					}
				}
				else {
					fetchFromServer = true;
				}
			}

			Reader reader = null;
			if (fetchFromServer) {
				reader = HttpFetcher.getReader(url);
				// A null reader returns at once, so no source is set and nothing is cached.
				if (reader == null) {
					return null;
				}
			}

			if (checkCache) {
				String json = "";
				// On the cached path cacheData is non-empty by now, so only fetched replies reach
				// the read branch.
				if (fetchFromServer || cacheData == null || cacheData.isEmpty()) {
					try {
						// An IOException leaves json empty, and that empty string is handed to the
						// parser as is.
						json = readStream(reader);
					}
					catch (IOException ex) {
						ex.printStackTrace();
					}

					try {
						reader.close();
					}
					catch (IOException ex) {
						ex.printStackTrace();
					}
					result = ResponseParser.parse(json, type);
					// Only successful replies with more than one data item are stored. A reply of
					// zero or one item is returned but not cached.
					if (result != null && result.isSuccess() && result.getData().size() > 1) {
						cacheResponse(url, json);
					}
				}
				else {
					result = ResponseParser.parse(cacheData, type);
				}
			} else {
				result = ResponseParser.parse(reader, type);
			}


			if (result != null) {
				// Records the request URL as the reply's source.
				result.source = url;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Parses an asset file in the same reply format as the network calls and sets its path as the
	 * source. Any failure yields null.
	 */
	public static <T> ApiResponse<T> loadFromAssets(Context context, String path, Type type) {
		try {
			InputStream stream = context.getAssets().open(path);
			ApiResponse<T> response = ResponseParser.parse(new InputStreamReader(stream), type);
			if (response != null) {
				response.source = path;
			}
			return response;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// The track lookups are not performed, so a non-empty artist always yields an empty result
	public static String searchTrack(String artistName, String trackName, String key) {
		try {
			if (!TextUtils.isEmpty(artistName)) {
				String url = null;

				if (!TextUtils.isEmpty(trackName)) {
					url = String.format(
							"http://ws.audioscrobbler.com/2.0/?method=track.search&track=%1$s&api_key=%2$s&format=json&limit=1",
							UrlEncoder.encode(artistName + " " + trackName), key);

					url = "";
					if (!TextUtils.isEmpty(url))return url;
				}

				url = String.format(
						"http://ws.audioscrobbler.com/2.0/?method=track.search&track=%1$s&api_key=%2$s&format=json&limit=1",
						UrlEncoder.encode(trackName), key);

				url = "";
				if (!TextUtils.isEmpty(url))return url;

				url = String.format(
						"http://ws.audioscrobbler.com/2.0/?method=track.search&track=%1$s&api_key=%2$s&format=json&limit=1",
						UrlEncoder.encode(artistName), key);
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends a logging request without an api_key parameter and closes the reply unread. Errors are
	 * only printed.
	 */
	public static void logAction(String baseUrl, int action, String params, String id, String adsId) {
		try {
			StringBuilder url = new StringBuilder(baseUrl);
			url.append(String.format(API_URL_FORMAT, "logAction"));
			url.append("&actionid=" + UrlEncoder.encode(Integer.toString(action)));
			url.append("&currentid=" + UrlEncoder.encode(id));
			url.append("&params=" + UrlEncoder.encode(params));
			url.append("&adsid=" + UrlEncoder.encode(adsId));

			String url1 = url.toString();
			// try-with-resources skips closing when getReader returns null, so a failed fetch
			// throws nothing here.
			try (Reader reply = HttpFetcher.getReader(url1)) {
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
