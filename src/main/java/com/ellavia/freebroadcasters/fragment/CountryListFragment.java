package com.ellavia.freebroadcasters.fragment;

import com.ellavia.freebroadcasters.adapter.CountryAdapter;

import java.util.ArrayList;

import unnamed.RadioApi;
import unnamed.CountryModel;
import unnamed.BaseListAdapter;
import unnamed.ResultModel;
import unnamed.NetworkUtils;

public class CountryListFragment extends XRadioListFragment<CountryModel> {
    private boolean initialized = false;
    
    private int columnCount;

    @Override
    public BaseListAdapter createAdapter(ArrayList<CountryModel> data) {
        return new CountryAdapter(context, data, appId, adConfig, columnCount);
    }

    @Override
    public void onInitialLoad() {
        super.onInitialLoad();
        initialized = true;
    }

    @Override
    public ResultModel<CountryModel> loadItems() {
        // wait up to 10 seconds for the initial load to finish
        long beginTime = System.currentTimeMillis();
        // initialized is set only in onInitialLoad; once 10000 ms pass, loading goes ahead even if
        // it is still false.
        while ((System.currentTimeMillis() - beginTime) <= 10000 && !initialized)
            ;

        ResultModel<CountryModel> response = null;
        // When offline, response stays null and null is returned.
        if (NetworkUtils.isOnline(context)) {
            response = RadioApi.getCountries(appId, apiKey, "", 0, 10);
        }

        ArrayList<CountryModel> data = response != null ? response.getItems() : null;
        if (data != null) {
            // Positions are indexes in the whole list, so the first page starts at 0.
            for (int i = 0; i < data.size(); i++) {
                data.get(i).position = i;
            }
        }

        return response;
    }

    @Override
    public ResultModel<CountryModel> loadPage(int skip, int take, ArrayList<CountryModel> allData) {
        // A page may be requested before the initial load ran. This runs it so initialized is true
        // from here on.
        if (!initialized) {
            onInitialLoad();
        }
        ResultModel<CountryModel> response = null;
        if (NetworkUtils.isOnline(context)) {
            response = RadioApi.getCountries(appId, apiKey, "", skip, 10);
        }

        ArrayList<CountryModel> data = response != null ? response.getItems() : null;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // Positions continue from skip, e.g. skip 10 with 10 items gives 10..19.
                data.get(i).position = skip + i;
            }
        }

        return response;
    }

    @Override
    public void initLayout() {
        // The same count drives setColumns and the adapter. It is 2 when settings is null.
        columnCount = settings != null ? settings.getCountryUiType() : 2;
        setColumns(columnCount);
    }
}
