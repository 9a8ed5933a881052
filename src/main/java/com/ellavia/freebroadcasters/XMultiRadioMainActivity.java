/*
 * Runs the main radio screen. showFragment keeps the shown content fragment as the only entry of
 * fragments, and currentSearch and playRadio read that entry. Playback state comes from the
 * StreamManager singleton: a listener registered in initViews and removed in onDestroy repaints
 * the player bar. playRadio records which city and row are playing, so updatePlayButton can put
 * the frequency on that city's bar. Search either refines the open search list or opens a new one,
 * and favourites are written to shared preferences before the lists are updated.
 */
package com.ellavia.freebroadcasters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellavia.freebroadcasters.fragment.CountryListFragment;
import com.ellavia.freebroadcasters.fragment.RadioListFragment;
import com.ellavia.freebroadcasters.fragment.RadiosByCityFragment;
import com.ellavia.freebroadcasters.fragment.SimpleRadioListFragment;
import com.ellavia.freebroadcasters.fragment.StatesFragment;
import com.ellavia.freebroadcasters.fragment.XRadioListFragment;

import java.util.ArrayList;
import java.util.Set;

import unnamed.BaseRecyclerAdapter;
import unnamed.CityRadios;
import unnamed.Connectivity;
import unnamed.Radio;
import unnamed.StreamManager;

/**
 * The main screen: the country list when the location must be chosen, else the saved state's
 * radios by city; search, favourites, the player bar and the sleep timer.
 */
public class XMultiRadioMainActivity extends XRadioFragmentActivity {

    /**
     * Frequency labels of the city bars, indexed like the cities. The list is emptied whenever the
     * content fragment is replaced, so labels of a removed screen are not updated.
     */
    public final ArrayList<TextView> frequencyViews = new ArrayList<>();
    public Radio playingRadio;
    /**
     * Index of the playing radio's city in the city list, or -1 when the playlist is not one
     * city's list.
     */
    public int playingCityIndex = -1;
    public int playingRadioIndex = -1;
    public RelativeLayout selectedCityLayout;
    public RelativeLayout playingRow;
    /**
     * Play button on the playing city's bar. It may be null, and updatePlayButton then updates
     * only the player bar.
     */
    public ImageView playButton;

    /**
     * The row last coloured by markPlaying, kept so its colour can be reset when another row
     * starts playing.
     */
    private RelativeLayout markedRow;
    private boolean selectionMode;
    private ImageView btnPlay;
    private TextView tvRadioName;
    private EditText edtSearch;
    /**
     * Posts the repaint to the UI thread, so StreamManager may call it from any thread. A single
     * instance is kept so that onDestroy removes the same object it added.
     */
    private final Runnable streamListener = () -> runOnUiThread(this::updatePlayButton);

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        btnPlay = findViewById(R.id.btn_play);
        tvRadioName = findViewById(R.id.tv_radio_name);
        edtSearch = findViewById(R.id.edt_search);
        btnPlay.setOnClickListener(v -> {
            // Toggling needs a radio in StreamManager; with none loaded, the button does nothing.
            if (StreamManager.getInstance().getCurrentRadio() != null) {
                startStream(".action.ACTION_TOGGLE_PLAYBACK");
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(v -> shareItem(StreamManager.getInstance().getCurrentRadio()));
        findViewById(R.id.btn_sleep).setOnClickListener(v -> showSleepTimerDialog());
        findViewById(R.id.btn_location).setOnClickListener(v -> showFragment(new CountryListFragment(), new Bundle()));
        findViewById(R.id.btn_favorites).setOnClickListener(v -> showList(new SimpleRadioListFragment(), 5, new Bundle()));
        findViewById(R.id.btn_search).setOnClickListener(v -> search(edtSearch.getText().toString()));
        // The keyboard's search action searches everywhere, while the search button searches
        // within the saved location. Returning false for other actions leaves them to the default
        // handling.
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchEverywhere(v.getText().toString());
                return true;
            }
            return false;
        });
        // Registered here and removed in onDestroy. The immediate updatePlayButton shows the
        // current state without waiting for the first change.
        StreamManager.getInstance().addListener(streamListener);
        updatePlayButton();
        // The instance is not stored: it connects to billing on construction and restores a bought
        // subscription through its own callbacks.
        new AdsFreeBilling(this, appManager);
    }

    @Override
    public void loadContent() {
        super.loadContent();
        // While offline no content is loaded here, and the rate dialog is not shown either.
        if (Connectivity.isOnline(this)) {
            findViewById(R.id.tv_no_network).setVisibility(View.GONE);
            SharedPreferences location = getSharedPreferences("locationPreferences", Context.MODE_PRIVATE);
            // A stored stateId of 0 means no location has been saved, so the country list is
            // forced. The same happens when the intent asks for it with mustSelectCountry.
            if (getIntent().getBooleanExtra("mustSelectCountry", false) || location.getLong("stateId", 0) == 0) {
                showFragment(new CountryListFragment(), new Bundle());
            } else {
                onStateSelected();
            }
            showRateDialog();
        }
    }

    @Override
    public void onAccessDenied() {
        findViewById(R.id.tv_no_network).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResumeRefresh() {
        updatePlayButton();
    }

    /**
     * Makes fragment the only entry of fragments, which other methods read at index 0.
     * commitAllowingStateLoss lets the replacement run after the state is saved without throwing;
     * in that case the change is not part of the saved state.
     */
    private void showFragment(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        frequencyViews.clear();
        fragments.clear();
        fragments.add(fragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void showList(Fragment fragment, int listType, Bundle arguments) {
        // List type 5 selects the favourites in XRadioListFragment, and 8 is the type this
        // activity uses for searches.
        arguments.putInt(XRadioListFragment.KEY_LIST_TYPE, listType);
        showFragment(fragment, arguments);
    }

    public void onCountrySelected(long countryId) {
        Bundle arguments = new Bundle();
        arguments.putLong("country_id", countryId);
        showFragment(new StatesFragment(), arguments);
    }

    public void onStateSelected() {
        showFragment(new RadiosByCityFragment(), new Bundle());
    }

    /**
     * Searches the text in the saved location.
     */
    public void search(String text) {
        // Refines an open search list. Otherwise it opens one, but only for non-empty text, so an
        // empty search with no search list open does nothing.
        RadioListFragment current = currentSearch();
        if (current != null) {
            current.search(text);
        } else if (!text.isEmpty()) {
            Bundle arguments = new Bundle();
            arguments.putString("search_data", text);
            showList(new RadioListFragment(), 8, arguments);
        }
    }

    /**
     * Searches the text everywhere, as a query.
     */
    public void searchEverywhere(String query) {
        RadioListFragment current = currentSearch();
        if (current == null) {
            current = new RadioListFragment();
            showList(current, 8, new Bundle());
            // The commit runs later, so the query field is set before the new fragment's view is
            // created. An open list receives the query through setQuery instead.
            current.query = query;
        } else {
            current.setQuery(query);
        }
    }

    /**
     * Returns null when no fragment is held or the shown one is not a search list.
     */
    private RadioListFragment currentSearch() {
        return !fragments.isEmpty() && fragments.get(0) instanceof RadioListFragment ? (RadioListFragment) fragments.get(0) : null;
    }

    /**
     * Shows the query of the search list in the search field.
     */
    public void onSearchChanged() {
        runOnUiThread(() -> {
            RadioListFragment current = currentSearch();
            // setText is skipped when the field already holds the query, which leaves the text and
            // cursor as the user typed them.
            if (current != null && !current.query.contentEquals(edtSearch.getText())) {
                edtSearch.setText(current.query);
            }
        });
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Plays the radio with its list as the playlist.
     */
    public void playRadio(Radio radio, ArrayList<Radio> radios) {
        playingRadio = radio;
        // indexOf gives -1 when radio is not in radios.
        playingRadioIndex = radios.indexOf(radio);
        playingCityIndex = -1;
        if (!fragments.isEmpty() && fragments.get(0) instanceof RadiosByCityFragment) {
            BaseRecyclerAdapter adapter = ((RadiosByCityFragment) fragments.get(0)).getAdapter();
            ArrayList<?> cities = adapter != null ? adapter.getItems() : new ArrayList<>();
            for (int i = 0; i < cities.size(); i++) {
                // Cities are matched by identity, so a city matches only when radios is the very
                // list it holds. For cities A, B and C, playing from B's list gives index 1. The
                // cast expects every adapter item to be a CityRadios. The loop does not stop
                // early, so the last match wins.
                if (((CityRadios) cities.get(i)).getRadios() == radios) {
                    playingCityIndex = i;
                }
            }
        }
        StreamManager.getInstance().setPlaylist(radios, radio);
        startStream(".action.ACTION_PLAY");
        updatePlayButton();
    }

    /**
     * Shows the play state on the player bar and the city's play button, and the playing
     * station's frequency on its city bar.
     */
    public void updatePlayButton() {
        // btnPlay is set in initViews, so this must not run before initViews.
        boolean playing = StreamManager.getInstance().isPlaying();
        int icon = playing ? R.drawable.ic_pause : R.drawable.ic_play;
        btnPlay.setImageResource(icon);
        if (playButton != null) {
            playButton.setImageResource(icon);
        }
        Radio current = StreamManager.getInstance().getCurrentRadio();
        tvRadioName.setText(current != null ? current.getName() : getString(R.string.title_no_radio));
        // Only the bar at playingCityIndex shows the frequency, and every other bar is blanked.
        // With playingCityIndex 2 and three bars, bars 0 and 1 get empty text. With -1, or with no
        // current radio, all three are blanked.
        for (int i = 0; i < frequencyViews.size(); i++) {
            frequencyViews.get(i).setText(i == playingCityIndex && current != null ? current.getFrequency() : "");
        }
    }

    /**
     * Colours the playing station's row and clears the one marked before.
     */
    public void markPlaying() {
        // The old row is reset only when it differs from the new one, so marking the same row
        // again keeps its colour.
        if (markedRow != null && markedRow != playingRow) {
            markedRow.setBackgroundColor(getResources().getColor(R.color.list_view_bg_color));
        }
        markedRow = playingRow;
        if (playingRow != null) {
            playingRow.setBackgroundColor(getResources().getColor(R.color.selected_radio_station));
        }
    }

    /**
     * Saves or removes the radio in the favourites, then updates the lists.
     */
    public void updateFavorite(Radio item, int type, boolean checked) {
        SharedPreferences.Editor editor = getSharedPreferences("favoritePreferences", Context.MODE_PRIVATE).edit();
        if (checked) {
            // The entry is keyed by the radio id as a string, and the added updated=<millis>
            // element records when it was saved.
            Set<String> values = item.toPrefSet();
            values.add("updated=" + System.currentTimeMillis());
            editor.putStringSet(Long.toString(item.getId()), values);
        } else {
            editor.remove(Long.toString(item.getId()));
        }
        // apply writes to disk in the background, but the in-memory preferences change at once.
        // RadioAdapter's contains check therefore sees the new state immediately.
        editor.apply();
        item.setFavorite(checked);
        toggleItem(item, type, checked);
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps StreamManager from holding this activity and calling
        // updatePlayButton on destroyed views.
        StreamManager.getInstance().removeListener(streamListener);
        super.onDestroy();
    }
}
