/*
 * Robolectric tests that drive the main screen against the data TestSupport.server serves,
 * covering the location choice, radios by city, playback, favourites, search paging and the
 * offline start. reset empties the process-wide managers and the playlist before each test. Tests
 * that change the server data restore it in a finally block, so later tests see the usual
 * location. The list helper waits until the first entry of main.fragments is of the expected type
 * and its adapter has items, and then returns its RecyclerView. The other helpers find rows by
 * shown text and read names or texts from the laid-out children.
 */
package com.ellavia.freebroadcasters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellavia.freebroadcasters.fragment.CountryListFragment;
import com.ellavia.freebroadcasters.fragment.RadioListFragment;
import com.ellavia.freebroadcasters.fragment.RadiosByCityFragment;
import com.ellavia.freebroadcasters.fragment.SimpleRadioListFragment;
import com.ellavia.freebroadcasters.fragment.StatesFragment;
import com.ellavia.freebroadcasters.fragment.XRadioListFragment;
import com.ellavia.freebroadcasters.stream.service.YPYStreamService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.like.LikeButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.BaseItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.Radio;
import unnamed.RadioApi;
import unnamed.RadioManager;
import unnamed.StreamManager;

/**
 * The main screen from the app's start: picking a location, the radios by city, favourites,
 * search and the offline start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void reset() {
        // These managers are singletons, so lists, session and the playing station would otherwise
        // carry over from the previous test.
        RadioManager.getInstance().release();
        RadioApi.cache.clear();
        XRadioApplication.interstitialShown = false;
        StreamManager.getInstance().release();
        // A null list gives an empty playlist with index −1, so no current radio is left.
        StreamManager.getInstance().setPlaylist(null, null);
        TestSupport.grantPermissions();
    }

    /** No location found by the IP lookup: countries (paged), a tap saves the country, its states, a tap saves the state, its radios by city. */
    @Test
    public void picksCountryThenStateThenShowsRadiosByCity() throws Exception {
        JsonObject ipTable = TestSupport.server.data().getAsJsonObject("ip_table");
        // Removing the own-address entry makes the IP lookup find no location, so the app must ask
        // for a country.
        JsonElement own = ipTable.remove("127.0.0.1");
        XMultiRadioMainActivity main;
        try {
            main = TestSupport.startApp();
        } finally {
            // Put back even if start-up throws, so later tests find the location again.
            ipTable.add("127.0.0.1", own);
        }
        assertTrue(main.getIntent().getBooleanExtra("mustSelectCountry", false));
        RecyclerView countries = list(main, CountryListFragment.class);
        // The first page holds 10 countries. Scrolling to its last item loads the next page,
        // bringing the total to 13.
        assertEquals(10, countries.getAdapter().getItemCount());
        countries.scrollToPosition(9);
        TestSupport.waitUntil(() -> countries.getAdapter().getItemCount() == 13);

        // Back to the top so the United States row is laid out, since rowOf only searches laid-out
        // children.
        countries.scrollToPosition(0);
        TestSupport.settle(100);
        click(rowOf(countries, "United States"));
        SharedPreferences location = main.getSharedPreferences("locationPreferences", Context.MODE_PRIVATE);
        // Tapping a country stores its id, 1 for the United States, in "locationPreferences"
        // before the states are shown.
        assertEquals(1, location.getLong("countryId", 0));
        RecyclerView states = list(main, StatesFragment.class);
        assertEquals(10, states.getAdapter().getItemCount());

        click(rowOf(states, "California"));
        // California's id, 3, is stored as the state, and its cities are listed next.
        assertEquals(3, location.getLong("stateId", 0));
        RecyclerView cities = list(main, RadiosByCityFragment.class);
        assertEquals(List.of("Los Angeles", "San Francisco"), texts(cities, R.id.tv_city_name));
    }

    /** A city row expands and collapses, its AM/FM go-to buttons scroll, a tapped station is marked, recorded, played and its frequency shown on its city bar. */
    @Test
    public void cityRowsExpandAndPlayTappedStation() {
        XMultiRadioMainActivity main = TestSupport.startApp();
        RecyclerView cities = list(main, RadiosByCityFragment.class);
        // Position 0 is Los Angeles, the first city of the default state.
        View la = cities.findViewHolderForAdapterPosition(0).itemView;
        View radios = la.findViewById(R.id.ll_radios);
        ImageView arrow = la.findViewById(R.id.openCloseArrow);
        // The card opens the station list, the city name closes it, and the expandable button
        // opens it again. The arrow points down while the list is open and up while it is closed.
        click(la.findViewById(R.id.tarjeta_radio));
        assertEquals(View.VISIBLE, radios.getVisibility());
        assertEquals(R.drawable.ic_keyboard_arrow_down_24dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        click(la.findViewById(R.id.tv_city_name));
        assertEquals(View.GONE, radios.getVisibility());
        assertEquals(R.drawable.ic_keyboard_arrow_up_24dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        click(la.findViewById(R.id.expandable_button));
        assertEquals(View.VISIBLE, radios.getVisibility());

        assertNotNull(TestSupport.find(radios, TextView.class, t -> t.getText().toString().equals(main.getString(R.string.frequency_header_am))));
        assertNotNull(TestSupport.find(radios, TextView.class, t -> t.getText().toString().equals(main.getString(R.string.frequency_header_fm))));
        for (int label : new int[] {R.string.text_gotoam, R.string.text_gotofm}) {
            // Only buttons with a click listener are taken, so a label without an action is not
            // picked by mistake.
            Button go = TestSupport.find(radios, Button.class, b -> b.getText().toString().equals(main.getString(label)) && b.hasOnClickListeners());
            int before = cities.computeVerticalScrollOffset();
            click(go);
            // Each go-to button must scroll the city list.
            assertNotEquals(before, cities.computeVerticalScrollOffset());
        }

        View first = stationRow(radios, "Sunset Boulevard Rock");
        click(first);
        // A tapped station row gets the selected colour.
        assertEquals(main.getColor(R.color.selected_radio_station), ((ColorDrawable) first.getBackground()).getColor());
        assertPlaying(main, 1);
        // The city bar of Los Angeles shows the playing station's 98.7, and the San Francisco bar
        // stays blank.
        assertEquals(List.of("98.7", ""), texts(cities, R.id.tv_radio_frequency));

        View news = stationRow(radios, "Angel City News");
        click(news);
        assertEquals(main.getColor(R.color.selected_radio_station), ((ColorDrawable) news.getBackground()).getColor());
        // Selecting another station returns the first row to the plain list background.
        assertEquals(main.getColor(R.color.list_view_bg_color), ((ColorDrawable) first.getBackground()).getColor());
        // Station id 3 is now recorded, current and sent to the service.
        assertPlaying(main, 3);
    }

    /** A state of 8 cities: 'Go to AM' without AM stations does nothing; rows keep their city's stations when created after a like, and after a pause. */
    @Test
    public void cityRowsKeepTheirCitiesAfterLikeAndPause() {
        JsonObject here = TestSupport.server.data().getAsJsonObject("ip_table").getAsJsonObject("127.0.0.1");
        // Florida is served as the own region for this start only, and California is restored in
        // the finally block.
        here.addProperty("region_name", "Florida");
        ActivityController<XMultiRadioMainActivity> controller;
        try {
            // The main screen is built from the intent the splash started, and the controller is
            // kept so the test can pause and resume it later.
            controller = Robolectric.buildActivity(XMultiRadioMainActivity.class,
                    TestSupport.nextStarted(TestSupport.startSplash().get(), XMultiRadioMainActivity.class)).setup();
        } finally {
            here.addProperty("region_name", "California");
        }
        XMultiRadioMainActivity main = controller.get();
        RecyclerView cities = list(main, RadiosByCityFragment.class);
        // Florida has 8 cities, enough that rows are recycled while scrolling.
        assertEquals(8, cities.getAdapter().getItemCount());
        cities.scrollToPosition(7);
        TestSupport.settle(100);
        // Each laid-out row's tab label must name the same city as its header, so a rebound row
        // shows its own city.
        assertEquals(texts(cities, R.id.tv_city_name), texts(cities, R.id.tabCityName));
        cities.scrollToPosition(0);
        TestSupport.settle(100);
        View miami = cities.findViewHolderForAdapterPosition(0).itemView;
        click(miami.findViewById(R.id.tarjeta_radio));
        int before = cities.computeVerticalScrollOffset();
        click(TestSupport.find(miami, Button.class, b -> b.getText().toString().equals(main.getString(R.string.text_gotoam))));
        // Miami has no AM stations, so "Go to AM" leaves the scroll offset unchanged.
        assertEquals(before, cities.computeVerticalScrollOffset());

        click(stationRow(miami, "Biscayne Salsa").findViewById(R.id.likeButton));
        // Scrolling after the like makes rows be created and bound after the list changed.
        cities.scrollBy(0, 2000);
        TestSupport.settle(100);
        assertEquals(texts(cities, R.id.tv_city_name), texts(cities, R.id.tabCityName));
        // Pausing and resuming the activity, then scrolling back, checks that rows bound after a
        // resume also keep their city.
        controller.pause().resume();
        cities.scrollBy(0, -2000);
        TestSupport.settle(100);
        assertEquals(texts(cities, R.id.tv_city_name), texts(cities, R.id.tabCityName));
    }

    /** Liking in the city list saves the favourite and marks it in search results; after a restart the favourites list shows it; unliking removes it. */
    @Test
    public void likedStationSurvivesRestartInFavourites() {
        XMultiRadioMainActivity main = TestSupport.startApp();
        View radios = list(main, RadiosByCityFragment.class).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_radios);
        LikeButton like = stationRow(radios, "Sunset Boulevard Rock").findViewById(R.id.likeButton);
        click(like);
        SharedPreferences favorites = main.getSharedPreferences("favoritePreferences", Context.MODE_PRIVATE);
        // Favourites are stored under the station id as a string set holding the toPrefSet entries
        // plus an "updated=" entry.
        Set<String> saved = favorites.getStringSet("1", Collections.emptySet());
        // The whole set is passed as the failure message, so a failed check shows what was
        // actually saved.
        assertTrue(saved.toString(), saved.contains("name=Sunset Boulevard Rock") && saved.contains("link=http://127.0.0.1/stream/1"));
        assertTrue(saved.stream().anyMatch(s -> s.startsWith("updated=")));
        EditText field = main.findViewById(R.id.edt_search);
        field.setText("rock");
        click(main.findViewById(R.id.btn_search));
        RecyclerView found = list(main, RadioListFragment.class);
        // The same station is already shown as liked in the search results.
        assertTrue(((LikeButton) found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_favourite)).isLiked());

        // A second start builds a new activity, which must read the favourite back from the
        // preferences.
        XMultiRadioMainActivity again = TestSupport.startApp();
        View radiosAgain = list(again, RadiosByCityFragment.class).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_radios);
        assertTrue(((LikeButton) stationRow(radiosAgain, "Sunset Boulevard Rock").findViewById(R.id.likeButton)).isLiked());
        click(again.findViewById(R.id.btn_favorites));
        RecyclerView list = list(again, SimpleRadioListFragment.class);
        assertEquals(List.of("Sunset Boulevard Rock"), names(list));
        LikeButton heart = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_favourite);
        assertTrue(heart.isLiked());
        click(heart);
        // Unliking removes the station's key from the favourites preferences.
        assertFalse(favorites.contains("1"));
        // The in-memory state updates later than the preferences, so the test waits until hasItem
        // with key 5 no longer reports a Radio of id 1.
        TestSupport.waitUntil(() -> !again.appManager.hasItem(5, new Radio(1, "", "")));
    }

    /** The search button searches the saved location; the keyboard's search action searches everywhere, in a shown or a new search list; scrolling pages. */
    @Test
    public void searchesLocationThenEverywhereAndPages() {
        XMultiRadioMainActivity main = TestSupport.startApp();
        list(main, RadiosByCityFragment.class);
        EditText field = main.findViewById(R.id.edt_search);
        field.setText("rock");
        click(main.findViewById(R.id.btn_search));
        RecyclerView found = list(main, RadioListFragment.class);
        // The search button searches only the saved location, which has one rock station.
        assertEquals(List.of("Sunset Boulevard Rock"), names(found));

        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search action searches everywhere and fills the list already shown, here
        // with 5 stations.
        TestSupport.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 5);
        assertEquals(List.of("Sunset Boulevard Rock", "Space City Rock", "Fog Horn Indie", "Live Music Pop", "Queen Street Rock"),
                names(found));

        // With the favourites list showing, the keyboard search must open a new search list.
        click(main.findViewById(R.id.btn_favorites));
        field.setText("an");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView everywhere = list(main, RadioListFragment.class);
        // The first page of the everywhere search holds 10 results, and scrolling to the last of
        // them loads the rest, 16 in all.
        assertEquals(10, everywhere.getAdapter().getItemCount());
        everywhere.scrollToPosition(9);
        TestSupport.waitUntil(() -> everywhere.getAdapter().getItemCount() == 16);
    }

    /** Offline when the main screen opens: the no-network note and no list. */
    @Test
    public void offlineStartShowsNoNetwork() {
        // The splash runs while the network is up. The network is taken away only before the main
        // screen is created.
        Intent intent = TestSupport.nextStarted(TestSupport.startSplash().get(), XMultiRadioMainActivity.class);
        ConnectivityManager manager = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        XMultiRadioMainActivity main = Robolectric.buildActivity(XMultiRadioMainActivity.class, intent).setup().get();
        TestSupport.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_network).getVisibility());
        // No list fragment is created while offline, either in the activity's list or in the
        // fragment manager.
        assertTrue(main.fragments.isEmpty());
        assertTrue(main.getSupportFragmentManager().getFragments().isEmpty());
    }

    private static void assertPlaying(XMultiRadioMainActivity main, long id) {
        SharedPreferences playing = main.getSharedPreferences("radioPlaying", Context.MODE_PRIVATE);
        // "radioPlaying" holds exactly one key, the id of the playing station.
        assertEquals(Set.of(Long.toString(id)), playing.getAll().keySet());
        assertEquals(id, StreamManager.getInstance().getCurrentRadio().getId());
        // Consumes the next started service, so each call checks the start caused by its own tap.
        Intent service = shadowOf((android.app.Application) TestSupport.context()).getNextStartedService();
        assertEquals(YPYStreamService.class.getName(), service.getComponent().getClassName());
        assertEquals(main.getPackageName() + ".action.ACTION_PLAY", service.getAction());
    }

    /** The list of the shown fragment once it is of the type and has items, laid out. */
    private static RecyclerView list(XMultiRadioMainActivity main, Class<? extends XRadioListFragment> type) {
        // Waits until the first fragment is of the type and its adapter has items. Checking only
        // the type would return a list that is still empty.
        TestSupport.waitUntil(() -> !main.fragments.isEmpty() && type.isInstance(main.fragments.get(0))
                && ((XRadioListFragment<?>) main.fragments.get(0)).getAdapter() != null
                && ((XRadioListFragment<?>) main.fragments.get(0)).getAdapter().getItemCount() > 0);
        TestSupport.settle(100);
        return main.fragments.get(0).getView().findViewById(R.id.recycler_view);
    }

    private static void click(View view) {
        view.performClick();
        // Lets the work posted by the click run before the test checks its effects.
        TestSupport.settle(100);
    }

    /** The clickable row of a list item showing the text. */
    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestSupport.find(row, TextView.class, t -> t.getText().toString().equals(text)) != null) {
                // The clickable part of a row is its layout_root, not the row view itself.
                return row.findViewById(R.id.layout_root);
            }
        }
        // Only laid-out children are searched, so a row scrolled off screen also ends here.
        throw new AssertionError("no row " + text);
    }

    /** A station's row in a city's station list: the layout holding its name. */
    private static View stationRow(View radios, String name) {
        // The name's grandparent is the station row. A missing name throws a NullPointerException
        // here.
        return (View) TestSupport.find(radios, TextView.class, t -> t.getText().toString().equals(name)).getParent().getParent();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's items rather than its views, so rows that are not laid out are
        // counted too.
        for (Object item : ((BaseRecyclerAdapter<?>) list.getAdapter()).getItems()) {
            names.add(((BaseItem) item).getName());
        }
        return names;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, and each of them must have a view with the id.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
