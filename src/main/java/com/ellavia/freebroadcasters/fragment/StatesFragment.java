/*
 * Lists the states of the country given in the fragment arguments. It fetches them through
 * RadioApi and shows them with StateAdapter in a grid whose column count comes from settings.
 */
package com.ellavia.freebroadcasters.fragment;

import android.os.Bundle;

import com.ellavia.freebroadcasters.adapter.StateAdapter;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.BaseRecyclerAdapter;
import unnamed.RadioApi;
import unnamed.RadioState2;

public class StatesFragment extends XRadioListFragment<RadioState2> {
    private int spanCount;
    private long countryId;

    @Override
    public BaseRecyclerAdapter createAdapter(ArrayList<RadioState2> data) {
        return new StateAdapter(context, data, urlHost, typeUi, spanCount);
    }

    @Override
    public ApiResponse<RadioState2> loadItems() {
        ApiResponse<RadioState2> apiResponse = RadioApi.getStates(urlHost, apiKey, countryId, 0, 10);

        ArrayList<RadioState2> list = apiResponse.getData();
        // Stamps each state with its index, so the third state gets position 2. A null list is
        // returned untouched.
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                list.get(i).position = i;
            }
        }
        return apiResponse;
    }

    @Override
    public void initLayout() {
        spanCount = settings != null ? settings.getStateColumns() : 2;
        setColumns(spanCount);
    }

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key gives -1. With no bundle at all, countryId keeps its default of 0.
            countryId = bundle.getLong("country_id", -1);
        }
    }

}
