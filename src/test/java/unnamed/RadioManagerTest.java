/*
 * Tests the RadioManager singleton against the RadioApiStub server. It covers the start-up load,
 * favourites kept in a preferences file with an update time per entry, search over cached lists,
 * reports sent in the background, and the list cache in memory and in files. setUp releases the
 * previous instance and empties RadioApi's reply cache, so each test gets a new manager whose
 * calls reach the server. Background results are awaited with TestSupport.waitUntil. Lists are
 * keyed by int: list 5 decides which radios are selected, and list 2 is the one searched and
 * stored as list_2.json.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.ellavia.freebroadcasters.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import apistub.RadioApiStub;

/** RadioManager's loading, favourites, search, server reports and lists, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadioManagerTest {

    /**
     * One day in milliseconds, as a long so that multiples of it do not overflow.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final RadioApiStub server = TestSupport.server;
    private Context ctx;
    private RadioManager manager;

    @Before
    public void setUp() {
        ctx = TestSupport.context();
        // release drops the singleton, so the next getInstance builds a new manager. The test at
        // the end checks that they differ.
        RadioManager.getInstance().release();
        RadioApi.cache.clear();
        manager = RadioManager.getInstance();
    }

    /**
     * Minimal radio with an id, country and tags. Name and image are derived from the id.
     */
    private static Radio radio(long id, String country, String tags) {
        Radio radio = new Radio(id, "Radio " + id, "radios/" + id + ".png");
        radio.setCountry(country);
        radio.setTags(tags);
        return radio;
    }

    /** Radio 3 of the stand-in's data, with the given link. */
    private static Radio angelCityNews(String link) {
        // These fields match radio 3 on the server except the link, so a refresh can be seen as a
        // change of link alone.
        Radio radio = new Radio(3, "Angel City News", "radios/3.png");
        radio.setLink(link);
        radio.setCountry("United States");
        radio.setState("California");
        radio.setCity("Los Angeles");
        radio.setTags("news,talk");
        return radio;
    }

    /**
     * Each element must be a BaseItem, or the cast throws ClassCastException.
     */
    private static List<Long> ids(ArrayList<?> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(((BaseItem) item).getId());
        }
        return ids;
    }

    @Test
    public void loadAllFillsUiThemeRadiosAndSavesTheSession() {
        // One loadAll call fills the UI config, the theme version, list 9 and the current radio,
        // and fetches the session. The session is also saved: a fresh AppConfig reads the same
        // values back from preferences.
        manager.loadAll(ctx);
        assertEquals(2, manager.getUiConfig().getCityColumns());
        assertEquals(1, AppPrefs.getThemeVersion(ctx));
        assertEquals(Arrays.asList(1L), ids(manager.getCachedList(9)));
        assertEquals(1, manager.getCurrentRadio().getId());
        AppConfig session = manager.getSession();
        assertEquals("S-1001", session.getSessionId());
        assertEquals(3, session.getNativeAdsEvery());
        assertEquals("stand-in/interstitial", session.getInterstitialId());
        assertEquals("stand-in/ads", session.adsId);
        AppConfig saved = new AppConfig();
        saved.loadPreferences(ctx);
        assertEquals("S-1001", saved.getSessionId());
        assertEquals(3, saved.getNativeAdsEvery());
        assertEquals("stand-in/native", saved.getNativeAdsId());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("nativeadsevery1", 0));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void favoritesAreRebuiltAndRefreshedOnFirstLoadOrAfterThirtyDays() {
        // Each favourite is stored as a string set under its id, with an "updated=" entry holding
        // the time in milliseconds.
        SharedPreferences favorites = ctx.getSharedPreferences("favoritePreferences", Context.MODE_PRIVATE);
        // Stored just now, yet it is refreshed: the first load of a new manager asks the server.
        // The link is replaced, the radio is marked selected and the stored set is rewritten.
        store(favorites, angelCityNews("http://old.example/3"), 0);
        int calls = server.count("getRadios");
        ArrayList<Radio> loaded = (ArrayList<Radio>) manager.loadFavorites(ctx, 5);
        assertEquals(calls + 1, server.count("getRadios"));
        assertEquals("http://127.0.0.1/stream/3", loaded.get(0).getLink());
        assertTrue(loaded.get(0).isSelected());
        assertTrue(favorites.getStringSet("3", null).contains("link=http://127.0.0.1/stream/3"));

        // 29 days old is inside the 30-day limit, so nothing is fetched. The stored link,
        // including its '?', '&' and '=' characters, comes back unchanged, along with name, tags
        // and place.
        store(favorites, angelCityNews("http://old.example/play?id=3&fmt=mp3"), 29);
        Radio kept = ((ArrayList<Radio>) manager.loadFavorites(ctx, 5)).get(0);
        assertEquals(calls + 1, server.count("getRadios"));
        assertEquals("http://old.example/play?id=3&fmt=mp3", kept.getLink());
        assertEquals("Angel City News/news,talk/United States/California/Los Angeles", kept.getName() + "/" + kept.getTags()
                + "/" + kept.getCountryName() + "/" + kept.getStateName() + "/" + kept.getCityName());

        // 31 days old is past the limit, so the favourite is fetched and rewritten again.
        store(favorites, angelCityNews("http://old.example/3"), 31);
        manager.loadFavorites(ctx, 5);
        assertEquals(calls + 2, server.count("getRadios"));
        assertTrue(favorites.getStringSet("3", null).contains("link=http://127.0.0.1/stream/3"));
    }

    private static void store(SharedPreferences favorites, Radio radio, int daysAgo) {
        Set<String> entry = radio.toPrefSet();
        // The update time is an epoch value in milliseconds, computed as now minus daysAgo days.
        entry.add("updated=" + (System.currentTimeMillis() - daysAgo * DAY));
        favorites.edit().putStringSet(Long.toString(radio.getId()), entry).apply();
    }

    @Test
    public void searchFindsCachedRadiosByCountryPrefixAndTag() {
        // The third radio has "can" in its image name and "jazz" in its link but is found by
        // neither search. Matching uses the country prefix (case-insensitive, "Can" finds
        // "canada") and the tags.
        Radio canada = radio(1, "canada", "rock"), mexico = radio(2, "mexico", "jazz,latin"), other = radio(3, "usa", "news");
        other.setImage("can.png");
        other.setLink("http://x.example/jazz");
        manager.putList(2, new ArrayList<>(Arrays.asList(canada, mexico, other)));
        ApiResponse<Radio> byCountry = manager.searchRadios("Can");
        assertEquals(Arrays.asList(1L), ids(byCountry.getData()));
        // Search returns a copy, not the cached object.
        assertNotSame(canada, byCountry.getData().get(0));
        assertEquals(Arrays.asList(2L), ids(manager.searchRadios("jazz").getData()));
        // An empty query gives a successful reply whose data is null.
        ApiResponse<Radio> empty = manager.searchRadios("");
        assertTrue(empty.isSuccess());
        assertNull(empty.getData());
    }

    @Test
    public void radioChecksAndLinkUpdatesReachTheServer() {
        Map<Long, Boolean> checked = new ConcurrentHashMap<>();
        int before = server.log.size();
        // Id -1 gets its false result before any wait, and no request is sent.
        manager.checkRadioUrl(-1, true, checked::put);
        assertEquals(Boolean.FALSE, checked.get(-1L));
        manager.checkRadioUrl(3, true, checked::put);
        manager.checkRadioUrl(5, false, checked::put);
        // Ids 3 and 5 are reported in the background. Both callbacks report true, while the server
        // gets a success mark for 3 and a failed mark for 5. Exactly two log entries are added.
        TestSupport.waitUntil(() -> checked.size() == 3);
        assertTrue(checked.get(3L) && checked.get(5L));
        assertTrue(server.log.subList(before, server.log.size()).containsAll(
                Arrays.asList("markRadioAsSuccess radioid=3", "markRadioAsFailed radioid=5")));
        assertEquals(before + 2, server.log.size());

        // Synchronized because callbacks arrive off the test thread.
        List<Radio> updated = Collections.synchronizedList(new ArrayList<>());
        Radio current = angelCityNews("http://127.0.0.1/stream/3"), stale = angelCityNews("http://old.example/3");
        int calls = server.count("getRadios");
        // Both radios trigger a getRadios request. Only the one whose link differs from the
        // server's gets a callback, with the same object carrying the new link. settle(200) gives
        // a late second callback time to appear.
        manager.updateRadioUrl(current, updated::add);
        manager.updateRadioUrl(stale, updated::add);
        TestSupport.waitUntil(() -> updated.size() == 1 && server.count("getRadios") == calls + 2);
        TestSupport.settle(200);
        assertEquals(1, updated.size());
        assertSame(stale, updated.get(0));
        assertEquals("http://127.0.0.1/stream/3", stale.getLink());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void listsSelectionInvalidationAndRelease() {
        // Without mounted external storage there is no temp dir.
        assertNull(manager.getTempDir());
        Radio first = radio(1, "", ""), second = radio(2, "", ""), third = radio(3, "", "");
        manager.putList(5, new ArrayList<>(Arrays.asList(first, second)));
        // putItem puts the radio at the front. Every radio in list 5 reads as selected.
        manager.putItem(5, third);
        ArrayList<Radio> favorites = (ArrayList<Radio>) manager.getCachedList(5);
        assertEquals(Arrays.asList(3L, 1L, 2L), ids(favorites));
        assertTrue(favorites.get(0).isSelected() && favorites.get(2).isSelected());
        // hasItem matches by id alone: a bare Radio with id 1 counts.
        assertTrue(manager.hasItem(5, new Radio(1, null, null)));
        assertFalse(manager.hasItem(5, new Radio(9, null, null)));

        ArrayList<Radio> all = new ArrayList<>(Arrays.asList(radio(1, "", ""), radio(2, "", ""), radio(4, "", "")));
        manager.putList(2, all);
        // Radio 4 is marked by hand. applySelection with list 5 clears it and selects 1 and 2, so
        // selection follows list 5, not the prior flag.
        all.get(2).setSelected(true);
        manager.applySelection(all, 5);
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(all.get(0).isSelected(), all.get(1).isSelected(), all.get(2).isSelected()));
        // markSelected returns the index of the matching id (4 is at index 2), or -1 when the id
        // is absent.
        assertEquals(2, manager.markSelected(all, 4, true));
        assertTrue(all.get(2).isSelected());
        assertEquals(-1, manager.markSelected(all, 7, true));
        // listsEqual compares ids in order, so a swapped pair differs. Two empty lists are
        // reported as not equal.
        assertTrue(manager.listsEqual(all, new ArrayList<>(Arrays.asList(radio(1, "", ""), radio(2, "", ""), radio(4, "", "")))));
        assertFalse(manager.listsEqual(all, new ArrayList<>(Arrays.asList(radio(2, "", ""), radio(1, "", ""), radio(4, "", "")))));
        assertFalse(manager.listsEqual(new ArrayList<Radio>(), new ArrayList<Radio>()));

        // Invalidating list 2 drops list 5 as well.
        manager.invalidateCache(ctx, 2);
        assertNull(manager.getCachedList(2));
        assertNull(manager.getCachedList(5));
        manager.putList(9, new ArrayList<>(Arrays.asList(first)));
        manager.clearList(9);
        assertFalse(manager.isCacheValid(9));
        manager.putList(9, new ArrayList<>(Arrays.asList(first)));
        // release empties every list and their validity, and ends the singleton.
        manager.release();
        assertNull(manager.getCachedList(9));
        assertFalse(manager.hasItem(9, first));
        assertFalse(manager.isCacheValid(9));
        assertNotSame(manager, RadioManager.getInstance());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void mountedStorageKeepsListsAsFilesInTheTempDir() {
        // With storage mounted, the temp dir is created under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File temp = manager.getTempDir();
        assertEquals(new File(new File(Environment.getExternalStorageDirectory(), "xradio"), ".temp"), temp);
        assertTrue(temp.isDirectory());
        manager.putList(2, new ArrayList<>(Arrays.asList(radio(1, "canada", ""), radio(2, "", ""))));
        manager.putList(5, new ArrayList<>(Arrays.asList(radio(2, "", ""))));
        // putList also writes the list to list_<key>.json in the temp dir.
        assertTrue(new File(temp, "list_2.json").isFile());
        // After invalidation, list 2 is read back from its file with its fields intact. Selection
        // is derived from list 5 again: radio 2 is in it, radio 1 is not.
        manager.invalidateCache(ctx, 2);
        ArrayList<Radio> reread = (ArrayList<Radio>) manager.getCachedList(2);
        assertEquals(Arrays.asList(1L, 2L), ids(reread));
        assertEquals("canada", reread.get(0).getCountryName());
        assertFalse(reread.get(0).isSelected());
        assertTrue(reread.get(1).isSelected());
        // clearList deletes the list's file too.
        manager.clearList(2);
        assertFalse(new File(temp, "list_2.json").exists());
    }

    @Test
    public void adFrequencyAndSessionEquality() {
        AppConfig config = new AppConfig();
        // A negative frequency is replaced by 4.
        config.setAdFrequency(-1);
        assertEquals(4, config.getAdFrequency());
        // AdSession equality uses sessionId alone: a different bannerId still compares equal, and
        // a bare String never does.
        AdSession a = new AdSession(), b = new AdSession(), c = new AdSession();
        a.sessionId = "S-1";
        b.sessionId = "S-1";
        b.bannerId = "other";
        c.sessionId = "S-2";
        assertEquals(a, b);
        assertNotEquals(a, c);
        assertNotEquals(a, "S-1");
    }

    @Test
    public void sendStatLogsTheActionWithTheSession() {
        manager.getSession().setSessionId("S-9");
        manager.getSession().adsId = "ads-9";
        // sendStat sends logAction in the background with the action id, the session id, the
        // params and the ads id, so the test waits for the log line.
        manager.sendStat(5, "play radio");
        TestSupport.waitUntil(() -> server.log.contains("logAction actionid=5 currentid=S-9 params=play radio adsid=ads-9"));
    }
}
