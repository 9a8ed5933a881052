/*
 * Lists countries from RadioApi in pages of ten and stamps each country with its absolute index in
 * the list. loadItems fetches the first page after spinning until onInitialLoad has set the
 * initialized flag or ten seconds pass, while loadPage runs that initial load itself if it has not
 * happened yet. Both return null when the device is offline.
 */
package com.ellavia.freebroadcasters.fragment;

import com.ellavia.freebroadcasters.adapter.CountryAdapter;

import java.util.ArrayList;

import unnamed.RadioApi;
import unnamed.Country;
import unnamed.BaseRecyclerAdapter;
import unnamed.ApiResponse;
import unnamed.Connectivity;

public class CountryListFragment extends XRadioListFragment<Country> {
    private boolean initialized = false;
    
    /**
     * Set by initLayout from settings (default 2) and handed to each CountryAdapter; it stays 0
     * until initLayout runs.
     */
    private int columnCount;

    @Override
    public BaseRecyclerAdapter createAdapter(ArrayList<Country> data) {
        return new CountryAdapter(context, data, urlHost, typeUi, columnCount);
    }

    @Override
    public void onInitialLoad() {
        super.onInitialLoad();
        initialized = true;
    }

    @Override
    public ApiResponse<Country> loadItems() {
        // wait up to 10 seconds for the initial load to finish
        long beginTime = System.currentTimeMillis();
        // The loop only reads initialized, so it ends as soon as onInitialLoad sets it or the time
        // runs out; after a timeout the fetch goes ahead anyway.
        while ((System.currentTimeMillis() - beginTime) <= 10000 && !initialized)
            ;

        ApiResponse<Country> response = null;
        if (Connectivity.isOnline(context)) {
            response = RadioApi.getCountries(urlHost, apiKey, "", 0, 10);
        }

        ArrayList<Country> data = response != null ? response.getData() : null;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).position = i;
            }
        }

        return response;
    }

    @Override
    public ApiResponse<Country> loadPage(int skip, int take, ArrayList<Country> allData) {
        if (!initialized) {
            onInitialLoad();
        }
        ApiResponse<Country> response = null;
        if (Connectivity.isOnline(context)) {
            response = RadioApi.getCountries(urlHost, apiKey, "", skip, 10);
        }

        ArrayList<Country> data = response != null ? response.getData() : null;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // Offsetting by skip keeps positions continuous across pages: with skip 20, the
                // third country on the page gets position 22.
                data.get(i).position = skip + i;
            }
        }

        return response;
    }

    @Override
    public void initLayout() {
        columnCount = settings != null ? settings.getCountryUiType() : 2;
        setColumns(columnCount);
    }
}
