package com.ellavia.freebroadcasters.fragment;

import com.ellavia.freebroadcasters.adapter.RadioAdapter;

import java.util.ArrayList;

import unnamed.RadioModel;
import unnamed.BaseListAdapter;
import unnamed.ResultModel;

/**
 * loadItems always returns null. Items come through fetch in onResume and refresh.
 */
public class SimpleRadioListFragment extends XRadioListFragment<RadioModel> {
    private int layoutMode;

    @Override
    public BaseListAdapter createAdapter(ArrayList<RadioModel> data) {
        RadioAdapter adapter = new RadioAdapter(context, data, appId, adConfig, layoutMode);
        adapter.setOnRadioClickListener(item -> {
            onRadioClicked(data, item);
        });
        adapter.setOnFavoriteListener((item, checked) -> {
            onRadioToggled(item, checked);
        });

        return adapter;
    }

    private void onRadioClicked(ArrayList<RadioModel> data, RadioModel item) {
        context.startPlaying(item, data);
    }

    private void onRadioToggled(RadioModel item, boolean checked) {
        context.updateFavorite(item, 5, checked);
    }

    @Override
    public ResultModel<RadioModel> loadItems() {
        return null;
    }

    @Override
    public void onResume() {
        // refresh and fetch run before super.onResume.
        refresh();
        fetch(false);
        super.onResume();
    }

    @Override
    public void initLayout() {
        // Falls back to 2 when settings is null.
        layoutMode = settings != null ? settings.getSimpleUiType() : 2;
        setColumns(layoutMode);
    }

    @Override
    public void refresh() {
        super.refresh();
        // refresh fetches only while no adapter exists. onResume fetches every time.
        if (adapter == null) {
            fetch(false);
        }
    }
}
