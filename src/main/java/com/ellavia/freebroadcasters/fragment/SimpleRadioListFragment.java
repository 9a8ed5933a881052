/*
 * Shows a radio list with the same click and favorite handling as the other radio lists, but
 * loadItems returns null, so it loads no items of its own. On each resume it calls refresh and
 * fetch before the base onResume, and refresh fetches again whenever no adapter exists yet.
 */
package com.ellavia.freebroadcasters.fragment;

import com.ellavia.freebroadcasters.adapter.RadioAdapter;

import java.util.ArrayList;

import unnamed.Radio;
import unnamed.BaseRecyclerAdapter;
import unnamed.ApiResponse;

public class SimpleRadioListFragment extends XRadioListFragment<Radio> {
    private int layoutMode;

    @Override
    public BaseRecyclerAdapter createAdapter(ArrayList<Radio> data) {
        RadioAdapter adapter = new RadioAdapter(context, data, urlHost, typeUi, layoutMode);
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
        return null;
    }

    @Override
    public void onResume() {
        refresh();
        // Both calls come before super.onResume, so the list is refreshed before the base resume
        // logic runs.
        fetch(false);
        super.onResume();
    }

    @Override
    public void initLayout() {
        layoutMode = settings != null ? settings.getSimpleUiType() : 2;
        setColumns(layoutMode);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (adapter == null) {
            fetch(false);
        }
    }
}
