/*
 * Loads radio stations by category id for list type 7, or as a search for list type 8, and sends
 * taps to playback and favorite toggles on the host context. A search uses the stored searchData
 * plus the country, state and city saved in "locationPreferences". If query is non-empty, the
 * query goes in the country argument and the other filters are left blank. Each successful
 * response is also handed to appManager.putList, and each station gets its absolute list position.
 * setQuery and search change these inputs and then reload the list.
 */
package com.ellavia.freebroadcasters.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ellavia.freebroadcasters.adapter.RadioAdapter;

import java.util.ArrayList;

import unnamed.RadioApi;
import unnamed.Radio;
import unnamed.BaseRecyclerAdapter;
import unnamed.ApiResponse;
import unnamed.Connectivity;

public class RadioListFragment extends XRadioListFragment<Radio> {
    private long categoryId;
    private long stateId;
    private String countryName = "";
    private String stateName = "";
    private String cityName = "";
    /**
     * Public and empty by default; an empty value selects the location-filtered search with
     * searchData.
     */
    public String query = "";
    private String searchData;

    private int viewMode;


    @Override
    public BaseRecyclerAdapter createAdapter(ArrayList<Radio> data) {
        Log.d("creating adapter", "adapter for Radio FragmentDetailList");
        // The click lambda captures this adapter's data list and passes that whole list to
        // playRadio along with the tapped station.
        RadioAdapter adapter = new RadioAdapter(context, data, urlHost, typeUi, viewMode);
        adapter.setOnRadioClickListener(item -> {
            onRadioClicked(data, item);
        });
        adapter.setOnFavoriteListener((item, checked) -> {
            onRadioToggled(item, checked);
        });

        return adapter;
    }

    private void onRadioClicked(ArrayList<Radio> data, Radio item) {
        context.playRadio(item, data);
    }

    private void onRadioToggled(Radio item, boolean checked) {
        context.updateFavorite(item, 5, checked);
    }

    @Override
    public ApiResponse<Radio> loadItems() {
        ApiResponse<Radio> response = null;
        // Remote fetching needs both a connection and an enabled appConfig; a null appConfig
        // counts as disabled.
        boolean internetEnabled = appConfig != null && appConfig.isEnabled();
        if (Connectivity.isOnline(context) && internetEnabled) {
            if (listType == 7) {
                response = RadioApi.getRadios(urlHost, apiKey, categoryId, 0, 10);
            } else if (listType == 8) {

                SharedPreferences sPref = context.getSharedPreferences("locationPreferences", Context.MODE_PRIVATE);
                // Location filters are read again on every load, so values saved to the
                // preferences take effect on the next fetch.
                stateName = sPref.getString("stateName", "");
                countryName = sPref.getString("countryName", "");
                cityName = sPref.getString("cityName", "");

                if (query.isEmpty()) {
                    response = RadioApi.getRadiosByQuery(urlHost, apiKey, searchData, 0, 10, countryName, stateName, cityName);
                } else {
                    response = RadioApi.getRadiosByQuery(urlHost, apiKey, "", 0, 10,query, "", "");
                }
            }
        } else if (!internetEnabled && listType == 8) {
            response = context.appManager.searchRadios(searchData);
        }

        if (response != null && response.isSuccess()) {
            context.appManager.putList(5, response.getData());
        }

        ArrayList<Radio> data = response != null ? response.getData() : null;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).position = i;
            }
        }

        // Only a non-empty query notifies the host, so searches driven by searchData alone do not
        // call onSearchChanged.
        if (!query.isEmpty()) {
            context.onSearchChanged();
        }

        return response;
    }

    @Override
    public ApiResponse<Radio> loadPage(int skip, int take, ArrayList<Radio> allData) {
        ApiResponse<Radio> response = null;
        // This path passes take through as the page size, where loadItems always asks for 10.
        if (listType == 7) {
            response = RadioApi.getRadios(urlHost, apiKey, categoryId, skip, take);
        } else if (listType == 8) {

            SharedPreferences sPref = context.getSharedPreferences("locationPreferences", Context.MODE_PRIVATE);
            stateName = sPref.getString("stateName", "");
            countryName = sPref.getString("countryName", "");
            cityName = sPref.getString("cityName", "");

            if (query.isEmpty()) {
                response = RadioApi.getRadiosByQuery(urlHost, apiKey, searchData, skip, take,countryName, stateName, cityName);
            } else {
                response = RadioApi.getRadiosByQuery(urlHost, apiKey, "", skip, take,query, "", "");
            }
        }

        if (response != null && response.isSuccess()) {
            context.appManager.putList(5, response.getData());
        }

        ArrayList<Radio> data = response != null ? response.getData() : null;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // With skip 10, the first station of the page gets position 10, so positions
                // continue from the earlier pages.
                data.get(i).position = skip + i;
            }
        }

        return response;
    }

    @Override
    public void initLayout() {
        if (listType == 7) {
            // Category lists and all other lists read separate layout settings, both defaulting to
            // 2, and the result serves as both the column count and the adapter's view mode.
            viewMode = settings != null ? settings.getCategoryUiType() : 2;
        } else {
            viewMode = settings != null ? settings.getDetailUiType() : 2;
        }
        setColumns(viewMode);
    }

    @Override
    public void readArguments() {
        super.readArguments();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing ids become -1; searchData is read only for list type 8 and stateId only for
            // list type 11, so other types leave them at their previous values.
            categoryId = arguments.getLong("cat_id", -1);
            if (listType == 8) {
                searchData = arguments.getString("search_data");
            }
            if (listType == 11) {
                stateId = arguments.getLong("state_id", -1);
            }
        }
    }

    public void setQuery(String newQuery) {
        query = newQuery;
        reload(false);
        refreshList();
    }

    public void search(String searchData) {
        try {
            // Clearing query first makes the next load use searchData with the stored location
            // filters; an empty searchData or a null context skips the reload, though query is
            // still cleared.
            query = "";
            if (!TextUtils.isEmpty(searchData) && context != null) {
                this.searchData = searchData;
                reload(false);
                refreshList();
            }
        }
        catch (Exception ex){
            // Exceptions raised during the reload are printed and not rethrown to the caller.
            ex.printStackTrace();
        }
    }
}
