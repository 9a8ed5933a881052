/*
 * Tests RadioApi's static calls against the RadioApiStub server shared through TestSupport, along
 * with its in-memory reply cache and asset loading. setUp empties the static cache before each
 * test, so a first call reaches the server. The server's count(name) and log hold totals since the
 * server was created, so tests compare values taken before and after a call to tell a cached reply
 * from a fresh request. Cache expiry is tested by moving entry timestamps back rather than by
 * waiting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.ellavia.freebroadcasters.TestSupport;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import apistub.RadioApiStub;

/** The RadioApi calls against the API stand-in, the reply cache and the bundled assets. */
@RunWith(RobolectricTestRunner.class)
public class RadioApiTest {

    /**
     * Server address taken from ApiSource. Replies carry it back as their source field.
     */
    private static final String URL = ApiSource.RADIO_API_URL;
    /**
     * The key the test server accepts. "wrong-key" is used below to get a failed reply.
     */
    private static final String KEY = "YOUR_API_KEY";
    /**
     * Shared with other test classes, so its counters and log are never assumed to start at zero.
     */
    private final RadioApiStub server = TestSupport.server;

    @Before
    public void setUp() {
        // The cache and its dirty flag are static, so both are reset to keep replies cached by one
        // test from answering another's calls.
        RadioApi.cache.clear();
        RadioApi.cacheDirty = false;
    }

    /**
     * Keeps reply order, since the assertions compare ordered id lists.
     */
    static List<Long> ids(ApiResponse<? extends BaseItem> reply) {
        List<Long> ids = new ArrayList<>();
        for (BaseItem item : reply.getData()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void radioQueriesFilterAndPage() {
        // Paging by offset and count: offset 0 and offset 2 with count 2 give consecutive pairs.
        assertEquals(Arrays.asList(1L, 8L), ids(RadioApi.getRadios(URL, KEY, 1, 0, 2)));
        assertEquals(Arrays.asList(10L, 24L), ids(RadioApi.getRadios(URL, KEY, 1, 2, 2)));
        assertEquals(Arrays.asList(7L, 8L, 11L, 17L, 23L), ids(RadioApi.getRadios(URL, KEY, -1, null, 0, -1, false,
                "United States", "Texas", "Houston", false)));
        // A "jazz" text query matches two radios.
        assertEquals(Arrays.asList(4L, 17L), ids(RadioApi.getRadiosByQuery(URL, KEY, "jazz", 0, 10, "", "", "")));
        // Lookup of one radio by country, state, city and name. Its stream link comes back as
        // well.
        ApiResponse<Radio> one = RadioApi.getRadioAtLocation(URL, KEY, "United States", "California", "Los Angeles", "Angel City News");
        assertEquals(Arrays.asList(3L), ids(one));
        assertEquals("http://127.0.0.1/stream/3", one.getData().get(0).getLink());
        // state 11 (Texas): Houston's radios, then Austin's
        assertEquals(Arrays.asList(7L, 8L, 11L, 17L, 23L, 12L, 13L, 20L), ids(RadioApi.getRadiosByGenre(URL, KEY, 11, null, 0, -1)));
        // Genre id 0 makes getRadiosByGenre return null without any getRadiosByCity request, as
        // the unchanged count shows.
        int calls = server.count("getRadiosByCity");
        assertNull(RadioApi.getRadiosByGenre(URL, KEY, 0, null, 0, 10));
        assertEquals(calls, server.count("getRadiosByCity"));
    }

    @Test
    public void placesConfigThemesSessionAndApiKey() {
        // "Can" filters countries by name down to id 2.
        assertEquals(Arrays.asList(1L, 2L), ids(RadioApi.getCountries(URL, KEY, null, 0, 2)));
        assertEquals(Arrays.asList(2L), ids(RadioApi.getCountries(URL, KEY, "Can", 0, 0)));
        assertEquals(Arrays.asList(13L, 14L, 15L), ids(RadioApi.getStates(URL, KEY, 2, 0, 0)));
        // getLocation turns a country code and state and city names into ids 1/11/202 and the full
        // names.
        LocationInfo where = RadioApi.getLocation(URL, KEY, "US", "Texas", "Austin").getData().get(0);
        assertEquals(Arrays.asList(1L, 11L, 202L), Arrays.asList(where.getCountryId(), where.getStateId(), where.getCityId()));
        assertEquals("United States/Texas/Austin", where.getCountryName() + "/" + where.getStateName() + "/" + where.getCityName());
        RemoteConfig ui = RadioApi.getRemoteConfig(URL, KEY).getData().get(0);
        assertEquals(2, ui.getCityColumns());
        assertEquals(0, ui.getSimpleUiType());
        assertEquals(Arrays.asList(1L), ids(RadioApi.getDefaultThemes(URL, KEY)));
        assertEquals(Arrays.asList(2L), ids(RadioApi.getThemes(URL, KEY, 0, 5, 2)));
        // An empty session id gets a new one from the server. Passing "S-7" returns the same id,
        // with or without a token.
        ApiResponse<AdSession> session = RadioApi.getSession(URL, KEY, "", "1", "device", null);
        assertEquals("S-1001", session.getData().get(0).sessionId);
        assertEquals(URL, session.source);
        assertEquals("S-7", RadioApi.getSession(URL, KEY, "S-7", "1", "device", "token").getData().get(0).sessionId);
        // A wrong key gives a reply whose isSuccess is false rather than null.
        assertFalse(RadioApi.getRemoteConfig(URL, "wrong-key").isSuccess());
    }

    @Test
    public void marksReachTheServerOnlyForRealIds() {
        int before = server.log.size();
        int failedCalls = server.count("markRadioAsFailed") + server.count("markRadioAsSuccess");
        // Ids 0 and -2 are refused before any request: false, and neither mark counter moves.
        assertFalse(RadioApi.markRadioAsSuccess(URL, KEY, 0));
        assertFalse(RadioApi.markRadioAsFailed(URL, KEY, -2));
        assertEquals(failedCalls, server.count("markRadioAsFailed") + server.count("markRadioAsSuccess"));
        assertTrue(RadioApi.markRadioAsSuccess(URL, KEY, 3));
        assertTrue(RadioApi.markRadioAsFailed(URL, KEY, 5));
        // An unknown id and a wrong key both return false. The log check below shows only the two
        // accepted marks were recorded.
        assertFalse(RadioApi.markRadioAsFailed(URL, KEY, 999));
        assertFalse(RadioApi.markRadioAsSuccess(URL, "wrong-key", 3));
        assertEquals(Arrays.asList("markRadioAsSuccess radioid=3", "markRadioAsFailed radioid=5"),
                new ArrayList<>(server.log.subList(before, server.log.size())));
    }

    @Test
    public void repliesAreCachedEncryptedRestoredAndExpire() throws Exception {
        Context ctx = TestSupport.context();
        List<Long> countries = ids(RadioApi.getCountries(URL, KEY, null, 0, 3));
        int calls = server.count("getCountriesData");
        // The repeated identical call is answered from the cache: the server's getCountriesData
        // count is unchanged.
        assertEquals(countries, ids(RadioApi.getCountries(URL, KEY, null, 0, 3)));
        assertEquals(calls, server.count("getCountriesData"));

        // saveCache writes the cache to a private preferences file, three entries in all. No
        // stored value names the server method in plain text.
        RadioApi.saveCache(ctx);
        Map<String, ?> stored = ctx.getSharedPreferences("RADIOAPPaerius", Context.MODE_PRIVATE).getAll();
        assertEquals(3, stored.size());
        for (Object value : stored.values()) {
            assertFalse(String.valueOf(value).contains("getCountriesData"));
        }
        // ISO-8859-1 maps each byte to one char, so any decoded bytes become a string without
        // loss. Even after Base64 decoding, the body does not show the country names.
        String body = new String(Base64.decode((String) stored.get("cache-3a-1"), 0), "ISO-8859-1");
        assertFalse(body.contains("United States"));
        // After dropping the in-memory cache, restoreCache reloads it from preferences, and the
        // same ids come back without a server call.
        RadioApi.cache.clear();
        RadioApi.restoreCache(ctx);
        assertEquals(countries, ids(RadioApi.getCountries(URL, KEY, null, 0, 3)));
        assertEquals(calls, server.count("getCountriesData"));

        // Two days old: stale under the 1-day limit of radio lists, fresh under the 5-day one of countries.
        RadioApi.getRadios(URL, KEY, 1, 0, 2);
        int radioCalls = server.count("getRadios");
        // Two days old: countries still come from the cache, but getRadios is requested again.
        age(2);
        RadioApi.getCountries(URL, KEY, null, 0, 3);
        assertEquals(calls, server.count("getCountriesData"));
        RadioApi.getRadios(URL, KEY, 1, 0, 2);
        assertEquals(radioCalls + 1, server.count("getRadios"));
        // Four more days make six, past the five-day limit, so countries are fetched again with
        // the same ids.
        age(4);
        assertEquals(countries, ids(RadioApi.getCountries(URL, KEY, null, 0, 3)));
        assertEquals(calls + 1, server.count("getCountriesData"));
    }

    /**
     * Shifts every cache entry back. 24L makes the whole product long, so days * 86,400,000 cannot
     * overflow int, which it would from 25 days on.
     */
    private static void age(int days) {
        for (CacheEntry entry : RadioApi.cache.values()) {
            entry.timestamp = new Date(entry.timestamp.getTime() - days * 24L * 3600 * 1000);
        }
    }

    @Test
    public void assetsReadLikeServerReplies() {
        Context ctx = TestSupport.context();
        // loadFromAssets parses an asset file into the given Gson type and sets source to the file
        // name. A missing asset gives null.
        ApiResponse<RemoteConfig> ui = RadioApi.loadFromAssets(ctx, "ui.json", new TypeToken<ApiResponse<RemoteConfig>>() {}.getType());
        assertTrue(ui.isSuccess());
        assertEquals("ui.json", ui.source);
        assertFalse(ui.getData().get(0).isDisabled());
        ApiResponse<Theme> themes = RadioApi.loadFromAssets(ctx, "themes.json", new TypeToken<ApiResponse<Theme>>() {}.getType());
        assertEquals(1, themes.getData().get(0).getVersion());
        ApiResponse<Radio> radios = RadioApi.loadFromAssets(ctx, "radios.json", new TypeToken<ApiResponse<Radio>>() {}.getType());
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(radios));
        assertEquals("Los Angeles", radios.getData().get(0).getCityName());
        assertTrue(radios.getData().get(0).getLink().startsWith("https://"));
        assertNull(RadioApi.loadFromAssets(ctx, "missing.json", new TypeToken<ApiResponse<Radio>>() {}.getType()));
    }
}
