/*
 * Shows the radios of the saved state in a grid, with one section per city. loadItems reads the
 * state id from the "locationPreferences" store, fetches that state's radios through RadioApi, and
 * groupByCity folds the flat list into CityRadios groups, which createAdapter hands to
 * RadiosByCityAdapter. initLayout sets spanCount, which createAdapter then passes to the adapter.
 * Favorite toggles from the adapter flow back to the host context.
 */
package com.ellavia.freebroadcasters.fragment;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavia.freebroadcasters.adapter.RadiosByCityAdapter;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.BaseRecyclerAdapter;
import unnamed.CityRadios;
import unnamed.Connectivity;
import unnamed.Radio;
import unnamed.RadioApi;

public class RadiosByCityFragment extends  XRadioListFragment<CityRadios> {
    private int spanCount;

    @Override
    public BaseRecyclerAdapter createAdapter(ArrayList<CityRadios> data) {
        RadiosByCityAdapter adapter = new RadiosByCityAdapter(context, data, urlHost, typeUi, spanCount);
        // Every favorite toggle in a city group is forwarded with the radio and its new checked
        // state.
        adapter.setFavoriteListener((radio, isChecked) -> onRadioSelected(radio, isChecked));
        return adapter;
    }

    private void onRadioSelected(Radio radio, boolean isChecked) {

        context.updateFavorite(radio, 5, isChecked);
    }

    @Override
    public ApiResponse<CityRadios> loadItems() {
        try {
            // When offline nothing is fetched and null is returned. Any exception from the fetch
            // or the grouping is printed and also ends in null.
            if (Connectivity.isOnline(context)) {
                SharedPreferences sp = context.getSharedPreferences("locationPreferences", Context.MODE_PRIVATE);
                // A missing stateId defaults to 0 and is still sent to the API.
                long stateId = sp.getLong("stateId", 0);
                String stateName = sp.getString("stateName", "");
                String countryName = sp.getString("countryName", "");
                String cityName = sp.getString("cityName", "");
                ApiResponse<Radio> apiResponse = RadioApi.getRadiosByGenre(urlHost, apiKey, stateId,"",0,0);

                ApiResponse<CityRadios> response = groupByCity(apiResponse);

                // Cache one view per city group so scrolling back does not rebind them. The list
                // is changed on its own thread.
                int cities = response.getData().size();
                mRecyclerView.post(() -> mRecyclerView.setItemViewCacheSize(cities));


                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Groups consecutive radios that share a cityId, so the input must already be ordered by city:
     * ids [3,3,7,3] give three groups, [3,3], [7] and [3]. Each group takes its city and state
     * names from its first radio, and the response code and message are copied over. Returns null
     * when the data list is empty.
     */
    public ApiResponse<CityRadios> groupByCity(ApiResponse<Radio> apiResponse) {
        ApiResponse<CityRadios> cityResponse = new ApiResponse<>();
        cityResponse.setCode(apiResponse.getCode());
        cityResponse.setMessage(apiResponse.getMessage());
        ArrayList<CityRadios> list = new ArrayList<>();
        CityRadios city = new CityRadios();
        if (apiResponse.getData().size() > 0) {
            long cityId = 0;
            for (int i = 0; i < apiResponse.getData().size(); i++) {
                if (cityId != apiResponse.getData().get(i).getCityId()) {
                    // Keeps the still-empty first group out of the list.
                    if (city.radios.size() != 0) {
                        list.add(city);
                        city = new CityRadios();
                    }
                    city.setCityName(apiResponse.getData().get(i).getCityName());
                    city.setStateName(apiResponse.getData().get(i).getStateName());
                    cityId = apiResponse.getData().get(i).getCityId();

                }
                city.radios.add(apiResponse.getData().get(i));
            }
            // Adds the last group, which the loop never closes itself.
            if (city.radios.size() != 0) {
                list.add(city);
            }
            cityResponse.setData(list);
            return cityResponse;
        }
        return null;
    }
    @Override
    public void initLayout() {

        spanCount = settings != null ? settings.getCityColumns() : 2;
        setColumns(spanCount);


    }
}
