/*
 * Drives a list screen whose subclasses supply the adapter, the first load and the layout.
 * onViewCreated reads the session, UI settings and arguments, lets the subclass lay out the list,
 * hooks the scroll listener and starts fetch. fetch loads on the background executor and hands the
 * result to showItems on the UI thread, which builds a new adapter each time. Paging appends to
 * that adapter's list in place. A generation counter and the pageLoading and allLoaded flags keep
 * late or repeated loads from showing stale data.
 */
package com.ellavia.freebroadcasters.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellavia.freebroadcasters.R;
import com.ellavia.freebroadcasters.XMultiRadioMainActivity;
import com.ellavia.freebroadcasters.ypylibs.view.YPYRecyclerView;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ApiSource;
import unnamed.AppConfig;
import unnamed.AppExecutors;
import unnamed.BaseItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.RemoteConfig;

/**
 * Base of the list screens. Items load off the UI thread (list 5, the favourites, from the saved
 * favourites; the others through loadItems), and scrolling to the end asks loadPage for the next
 * page of 10.
 */
public abstract class XRadioListFragment<T> extends Fragment {

    public static final String KEY_LIST_TYPE = "list_type";
    public static final String KEY_TYPE_UI = "type_ui";
    private static final int PAGE_SIZE = 10;

    /**
     * The host activity, set in onAttach. The cast there throws ClassCastException if the host is
     * any other activity.
     */
    protected XMultiRadioMainActivity context;
    /** The API's base URL. */
    protected String urlHost;
    /** The UI type handed to the adapter. */
    protected int typeUi;
    protected String apiKey;
    protected RemoteConfig settings;
    protected AppConfig appConfig;
    /**
     * The list type from the arguments; type 5 loads the saved favourites instead of calling
     * loadItems.
     */
    protected int listType;
    protected BaseRecyclerAdapter adapter;
    protected YPYRecyclerView mRecyclerView;

    private View progressView;
    private View noResultView;
    /**
     * Counts fetch calls; a result is shown only when it carries the latest count.
     */
    private int generation;
    /**
     * True while a page request runs, so repeated scroll events at the end start only one request.
     */
    private boolean pageLoading;
    /**
     * Set when a page comes back null or empty. showItems and reload reset it, so a new list may
     * page again.
     */
    private boolean allLoaded;

    public abstract BaseRecyclerAdapter createAdapter(ArrayList<T> data);

    public abstract ApiResponse<T> loadItems();

    public abstract void initLayout();

    /**
     * The page of take items after the first skip ones; null ends paging.
     */
    public ApiResponse<T> loadPage(int skip, int take, ArrayList<T> allData) {
        // Because the default returns null, a subclass that does not override it makes at most one
        // page request per shown list before allLoaded stops further requests.
        return null;
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = (XMultiRadioMainActivity) ctx;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        progressView = view.findViewById(R.id.progress_bar);
        noResultView = view.findViewById(R.id.tv_no_result);
        urlHost = ApiSource.RADIO_API_URL;
        // These fields are filled before readArguments and initLayout, so subclasses can use them
        // there. appConfig may be null, in which case apiKey is null too.
        appConfig = context.appManager.getSession();
        apiKey = appConfig != null ? appConfig.getApiKey() : null;
        settings = context.appManager.getUiConfig();
        readArguments();
        initLayout();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom, and also when the content fits on
                // screen. This fires on every scroll event there, and the guards in loadNextPage
                // absorb the repeats.
                if (!recyclerView.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });
        // Called last, because fetch returns early while mRecyclerView is still null.
        onInitialLoad();
    }

    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys read as 0.
            listType = arguments.getInt(KEY_LIST_TYPE);
            typeUi = arguments.getInt(KEY_TYPE_UI);
        }
    }

    /**
     * Starts the first load.
     */
    public void onInitialLoad() {
        fetch(true);
    }

    public BaseRecyclerAdapter getAdapter() {
        return adapter;
    }

    public void setColumns(int columns) {
        // Any count of 1 or less, including 0, gives a single-column linear list.
        mRecyclerView.setLayoutManager(columns > 1 ? new GridLayoutManager(context, columns) : new LinearLayoutManager(context));
    }

    /**
     * Loads the list again; only the newest load is shown.
     */
    @SuppressWarnings("unchecked")
    public void fetch(boolean showLoading) {
        if (context == null || mRecyclerView == null) {
            return;
        }
        // The count is taken on the calling thread before the background load starts, so a fetch
        // started later raises generation and this one's result is dropped. For example, if
        // fetches 1 and 2 overlap and fetch 1 finishes last, showItems sees that 1 is not 2 and
        // returns.
        final int current = ++generation;
        if (showLoading) {
            progressView.setVisibility(View.VISIBLE);
        }
        AppExecutors.getInstance().background().execute(() -> {
            ArrayList<T> data;
            if (listType == 5) {
                // Favourites do not go through loadItems, and the loaded list is also stored in
                // appManager under type 5.
                data = (ArrayList<T>) context.appManager.loadFavorites(context, 5);
                context.appManager.putList(5, data);
            } else {
                ApiResponse<T> response = loadItems();
                data = response != null ? response.getData() : null;
            }
            // A null reply or null data becomes an empty list, which shows the no-result view.
            final ArrayList<T> items = data != null ? data : new ArrayList<>();
            context.runOnUiThread(() -> showItems(current, items));
        });
    }

    private void showItems(int fetchGeneration, ArrayList<T> items) {
        // isAdded also drops results that arrive after the fragment has left its activity, when
        // its views must not be touched.
        if (fetchGeneration != generation || !isAdded()) {
            return;
        }
        progressView.setVisibility(View.GONE);
        noResultView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is built for every load. loadNextPage compares adapters, so any page still
        // in flight for the old adapter is not appended.
        allLoaded = false;
        adapter = createAdapter(items);
        mRecyclerView.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    private void loadNextPage() {
        if (adapter == null || pageLoading || allLoaded) {
            return;
        }
        pageLoading = true;
        final BaseRecyclerAdapter pageAdapter = adapter;
        final ArrayList<T> allData = pageAdapter.getItems();
        // The next page starts after the items already shown: with 20 rows, loadPage gets skip 20
        // and take 10, and the page is inserted from position 20.
        final int skip = allData.size();
        AppExecutors.getInstance().background().execute(() -> {
            ApiResponse<T> response = loadPage(skip, PAGE_SIZE, allData);
            // The flags are reset and the list is edited on the UI thread, where the adapter is
            // also read and replaced.
            context.runOnUiThread(() -> {
                pageLoading = false;
                ArrayList<T> page = response != null ? response.getData() : null;
                if (page == null || page.isEmpty()) {
                    allLoaded = true;
                } else if (pageAdapter == adapter) {
                    allData.addAll(page);
                    adapter.notifyItemRangeInserted(skip, page.size());
                }
            });
        });
    }

    /**
     * Drops the shown list, so the next load starts from the first page.
     */
    public void reload(boolean keepItems) {
        // Without keepItems the adapter is dropped, so loadNextPage does nothing until a new fetch
        // sets one; reload itself starts no fetch.
        if (!keepItems && mRecyclerView != null) {
            adapter = null;
            mRecyclerView.setAdapter(null);
        }
        allLoaded = false;
    }

    public void refreshList() {
        fetch(true);
    }

    /**
     * Redraws the current rows without loading anything.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public void setItemSelected(long itemId, boolean isSelected) {
        if (context == null) {
            return;
        }
        context.runOnUiThread(() -> {
            if (adapter != null) {
                // Runs on the UI thread, where the adapter lives. Only a non-negative position
                // returned by markSelected is redrawn.
                int position = context.appManager.markSelected((ArrayList<? extends BaseItem>) adapter.getItems(), itemId, isSelected);
                if (position >= 0) {
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }
}
