/*
 * Runs the goods search screen: it builds or reuses the shared search filter in ColorSettings,
 * asks ContentRepository for the "goods_list_search" result, and shows the returned goods in a
 * two-column staggered grid. Alongside the grid it keeps a horizontal strip of removable
 * search-key chips and server suggestions, and it opens a sort dialog and a refine screen from two
 * buttons. Search results come back through a callback registered just before each request, which
 * refreshes the count, grid, chips and suggestions in that order. The flags refineOnTop and
 * needsRefresh, set by button clicks and onAction, decide whether the next reload or
 * setPanelVisible call searches again. While the fragment is resumed, a favorite-change listener
 * is registered with GoodsFavoriteManager so that visible grid cells are redrawn when favorites
 * change.
 */
package jp.co.rentenor.crewmembersapp.activity.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.adapter.ItemListAdapter;
import app.home.adapter.SearchItemAdapter;
import app.home.adapter.SearchSuggestAdapter;
import app.callback.search.ItemClickListener;
import app.callback.search.LayoutChangeListener;
import app.callback.search.NegativeButtonListener;
import app.callback.search.SearchEditorActionListener;
import app.callback.search.SearchResultCallback;
import app.callback.search.SearchResultScrollListener;
import app.callback.search.SearchResultSecondaryCallback;
import app.callback.search.SearchResultTouchListener;
import app.callback.search.SearchTextWatcher;
import app.callback.search.SortChoiceListener;
import ui.item.ItemWrapper;
import app.coordinate.model.CategoryType;
import app.coordinate.model.ColorMap;
import app.coordinate.model.GenreHashtag;
import app.coordinate.model.GenreSelection;
import app.coordinate.model.GoodsItem;
import app.coordinate.model.GoodsListRequest;
import app.coordinate.model.KeywordSuggestResponse;
import app.coordinate.model.SearchResponse;
import app.data.ColorSettings;
import app.data.ContentRepository;
import app.data.GoodsFavoriteManager;
import app.data.KarteManager;
import app.util.AppConstants;
import app.util.ColorScheme;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;
import jp.co.rentenor.crewmembersapp.widget.SearchKeyItem;

import org.json.JSONObject;

/**
 * Fragment for the search result screen; it handles its own filter and sort button clicks through
 * onClick, and most helpers are static methods that take the fragment so the listener classes can
 * call them.
 */
public class SearchResultFragment
        extends RenteNorFragment implements View.OnClickListener {

    /**
     * Dialog fragment that shows the sort choices; it is created in onClick with the current sort
     * index in its arguments and this fragment as its target.
     */
    public static class SortDialogFragment
            extends DialogFragment {
        /**
         * Index of the sort choice shown as checked, read from BUNDLE_POSITION each time the
         * dialog is created.
         */
        public int position;

        public SortDialogFragment() {
        }

        /**
         * Accepts only a SearchResultFragment as target, so the cast in onCreateDialog holds
         * whenever a target was set.
         */
        @Override
        public void setTargetFragment(Fragment fragment, int requestCode) {
            if (fragment != null && fragment instanceof SearchResultFragment) {
                super.setTargetFragment(fragment, requestCode);
            } else {
                String message = "invalid target fragment == " + fragment;
            }
        }

        /**
         * Builds the dialog through createSortDialog, so the list, title and buttons are defined
         * in one place shared with the outer fragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            position = getArguments().getInt(BUNDLE_POSITION);

            return SearchResultFragment.createSortDialog((SearchResultFragment) getTargetFragment(), position);
        }

    }

    /**
     * Favorite-change callback registered in onResume and removed in onPause; a new instance is
     * made on each resume.
     */
    public class FilterChangeListener
            implements GoodsFavoriteManager.QueryCallback {

        private FilterChangeListener() {}

        /**
         * Any favorite change, whatever the keyword, redraws every grid cell currently on screen
         * so their favorite state matches.
         */
        @Override
        public void onFavoriteChanged(boolean isFavorite, String keyword) {
            SearchResultFragment.refreshVisibleItems(SearchResultFragment.this);
        }

    }

    /**
     * Callback for a repository load whose completion shows the keyword suggestion list held by
     * ContentRepository.
     */
    public class SearchLoadListener
            implements ContentRepository.ResultCallback2 {

        @Override
        public void onComplete(Object completion) {
            String message = "completion=" + completion;
            SearchResultFragment.showSearchResults(SearchResultFragment.this);
        }

        @Override
        public void onError() {}


        private SearchLoadListener() {}

    }

    /**
     * Argument key for a boolean read in onCreateView; when true, the fragment opens the refine
     * screen on resume and skips sending search requests.
     */
    private static final String BUNDLE_ID_REFINE_ON_TOP = "BUNDLE_ID_REFINE_ON_TOP";
    private static final String BUNDLE_POSITION = "BUNDLE_POSITION";
    /**
     * Together with DEFAULT_MIN_PRICE, the price range that counts as unfiltered;
     * populateSearchKeys adds a price chip only when the filter differs from it.
     */
    private static final int DEFAULT_MAX_PRICE = 350000;
    private static final int DEFAULT_MIN_PRICE = 0;
    public static final String TAG = SearchResultFragment.class.getSimpleName();
    public SearchItemAdapter listAdapter;
    public SearchLoadListener loadCallback;
    public View progressView;
    public View resultContainer;

    public SearchResultFragment.FilterChangeListener filterChangeListener;

    public View emptyView;

    public ListView resultList;

    public SwitchCompat stockSwitch;

    public View.OnLayoutChangeListener layoutChangeListener;

    public int savedPosition;
    public View contentView;

    public Context context;

    public TextView sortTextView;

    /**
     * Sort labels loaded from R.array.sort_items; sortIndex picks one of them for sortTextView.
     */
    public String[] sortLabels;

    /**
     * Ordinal of the filter's sort order, also used as the checked position of the sort dialog.
     */
    public int sortIndex = 0;

    public EditText keywordInput;

    public TextView countText;

    public RecyclerView goodsRecyclerView;

    public ItemListAdapter goodsAdapter;

    public ColorScheme itemDecoration;

    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Set from the fragment arguments; onAction clears it, and while it is true requestSearch
     * returns before sending anything and no analytics event is sent.
     */
    public boolean refineOnTop;
    /**
     * Marks that the filter may have changed; reload and setPanelVisible search again only when it
     * is set and then clear it.
     */
    public boolean needsRefresh = false;


    /**
     * Grid items; onCreateView hands this same list object to goodsAdapter, so populateResults
     * changes it in place rather than replacing it.
     */
    public List<ItemWrapper> items = new ArrayList<>();
    /**
     * True from requestSearch until populateResults or the error callback clears it;
     * updateVisibleItems does nothing while it is set.
     */
    public boolean isLoading;

    public RecyclerView searchKeyList;

    public SearchSuggestAdapter searchKeyAdapter;

    public long itemCount;

    /**
     * True from the moment a goods request is sent until its completion callback runs for a
     * current fragment.
     */
    public boolean isRequesting;

    public int lastOffset = 0;
    public int lastCount = 0;

    public String currentKeyword = "";


    /**
     * Adds a chip whose value and display name are both the given text, for filters whose label is
     * the value itself.
     */
    public final void addSearchKey(AppConstants.SearchFilterType filter, String name) {
        SearchKeyItem keyItem = new SearchKeyItem();
        keyItem.type = filter;
        keyItem.value = name;
        keyItem.name = name;
        searchKeyAdapter.addSearchKey(keyItem);
    }

    /**
     * Returns false so the touch is not reported as consumed and the list still scrolls after
     * onScrollTouch sees it.
     */
    public static boolean onListTouch(SearchResultFragment fragment, MotionEvent touch) {
        fragment.onScrollTouch(touch);
        return false;
    }

    /**
     * A stock switch change triggers a new search unless button clicks are locked; requestSearch
     * reads the switch state into the request's listMode.
     */
    public void onStockSwitchChanged(CompoundButton button, boolean isChecked) {
        if (this.buttonClickLocked) {
            return;
        }
        lockButtonClick();
        requestSearch();
    }

    /**
     * Static entry point used by FilterChangeListener to reach the instance method.
     */
    public static void refreshVisibleItems(SearchResultFragment target) {
        target.updateVisibleItems();
    }

    /**
     * Shows the keyword suggestion list from the repository; a null or empty response hides the
     * list container and shows the empty view instead.
     */
    public static void showSearchResults(SearchResultFragment target) {
        KeywordSuggestResponse searchResult = ContentRepository.getInstance().suggestResponse;
        if (searchResult != null && !searchResult.list.isEmpty()) {
            searchResult.list.size();
            // A new adapter is built for each response, so the list always reflects the latest
            // stored suggestions.
            target.listAdapter = new SearchItemAdapter(target.getContext(), searchResult);
            target.resultList.setAdapter(target.listAdapter);
            target.resultContainer.setVisibility(View.VISIBLE);
            target.emptyView.setVisibility(View.GONE);
            target.resultList.setOnItemClickListener(new ItemClickListener(target));
        } else {
            target.listAdapter = null;
            target.resultContainer.setVisibility(View.GONE);
            target.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brings the selected colors in the shared filter into line with the colors offered by the
     * first filter of the latest search response.
     */
    public static void syncFilterState(SearchResultFragment host) {
        ContentRepository contentRepository =
                ContentRepository.getInstance();
        GoodsListRequest colorSettings =
                ColorSettings.instance.filter;

        SearchResponse payload =
                contentRepository.serviceInfos.get("goods_list_search");
        // With at least one filter in the response, colors are walked in key order: codes not
        // offered are removed, and the first offered code gets the response's value for that code,
        // after which the method returns.
        if (1 <= payload.filters.size()) {
            SearchResponse.Filter primaryFilter = payload.filters.get(0);
            // The iterator's remove is used so the map can shrink while it is being walked without
            // a concurrent modification error.
            Iterator<String> colorIterator = colorSettings.request.colors.keySet().iterator();
            while (colorIterator.hasNext()) {
                String colorCode = colorIterator.next();
                if (primaryFilter.searchColorMap.colors.containsKey(colorCode)) {
                    colorSettings.request.colors.put(colorCode,
                            primaryFilter.searchColorMap.colors.get(colorCode));
                    return;
                }
                colorIterator.remove();
            }
            return;
        }
        // When the response has no filters, selected colors are cleared only if the filter's
        // sortKey is empty.
        if (TextUtils.isEmpty(colorSettings.sortKey)) {
            colorSettings.request.colors.clear();
        }
    }


    /**
     * Redraws each grid cell between the first and last visible positions across both columns, for
     * example after favorites change or on resume.
     */
    public final void updateVisibleItems() {
        if (goodsAdapter == null || isLoading) {
            return;
        }

        // The arrays have two slots because the grid layout manager has two spans and fills one
        // entry per span.
        int[] firstPositions = new int[2];
        ((StaggeredGridLayoutManager) this.goodsRecyclerView.getLayoutManager()).findFirstVisibleItemPositions(firstPositions);

        int[] lastPositions = new int[2];
        ((StaggeredGridLayoutManager) this.goodsRecyclerView.getLayoutManager()).findLastVisibleItemPositions(lastPositions);

        // The smallest first position and the largest last position over both spans bound the
        // visible range; first {3, 2} and last {7, 8} give cells 2 through 8.
        int first1 = firstPositions[0];
        if (first1 > firstPositions[1]) {
            first1 = firstPositions[1];
        }

        int last1 = lastPositions[0];
        if (last1 < lastPositions[1]) {
            last1 = lastPositions[1];
        }

        // Positions are inclusive, so the last visible cell is redrawn as well.
        for (int i = first1; i <= last1; i++) {
            this.goodsAdapter.notifyItemChanged(i);
        }
    }


    /**
     * Builds the single-choice sort dialog with the given position checked; a choice goes to
     * SortChoiceListener and cancel to NegativeButtonListener, both bound to the target fragment.
     */
    public static Dialog createSortDialog(SearchResultFragment target, int position) {

        String[] arr = target.getResources().getStringArray(R.array.sort_items);

        AlertDialog.Builder builder = new AlertDialog.Builder(target.getActivity());
        builder.setTitle(R.string.filter_label_sort);

        builder.setSingleChoiceItems(arr, position,
                new SortChoiceListener(target));

        builder.setNegativeButton(android.R.string.cancel,
                new NegativeButtonListener(target));

        return builder.create();
    }

    @Override
    public void loadPage(String pageIndex, String xval) {

    }

    /**
     * Looks up the dialog by the same class-name tag that onClick uses when showing it, and does
     * nothing if none is attached.
     */
    public static void dismissSortDialog(SearchResultFragment target) {
        DialogFragment dialog = (DialogFragment) target.getFragmentManager().findFragmentByTag(SearchResultFragment.SortDialogFragment.class.getName());
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public void removeOverlay() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showOverlay() {

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the same steps as reload: set the toolbar, search again only if needsRefresh is set,
     * then clear the flag.
     */
    @Override
    public void setPanelVisible(boolean completion) {

        getNanoActivity().setToolbarState(this,
                RenteNorToolbar.ToolbarState.ISSUE_DETAILS, false, true, true);
        if(needsRefresh)
        {
            populateSearchKeys();
            requestSearch();
        }
        needsRefresh = false;

        // The search-list view event carries the current filter as properties and is sent only
        // when this fragment is not in refine-on-top mode.
        if(!refineOnTop) {
            GoodsListRequest request = ColorSettings.instance.filter;
            JSONObject properties = KarteManager.instance.buildSearchParams(request);
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SEARCH_ITEM_LIST,null, properties);
        }

    }

    /**
     * Leaves refine-on-top mode; if the mode was on, no search has been sent yet, so needsRefresh
     * makes the next reload send one.
     */
    @Override
    public void onAction() {
        boolean isCurrentTab = this.refineOnTop;
        this.refineOnTop = false;
        if(isCurrentTab) {
            needsRefresh = true;
        }
    }

    /**
     * Clicks are ignored unless this fragment is current, and both buttons respect the shared
     * click lock to block repeated taps.
     */
    @Override
    public void onClick(View view) {

        if(!isCurrentFragment())
        {
            return;
        }
        switch (view.getId()){
            case R.id.filter_button:
            {
                if (buttonClickLocked) {
                    return;
                }
                lockButtonClick();
                CommonUtils.hideKeyboard(context, keywordInput);
                // The refine screen is opened with refineOnTop as its flag, so both branches pass
                // the same value the field holds.
                if(refineOnTop)
                {
                    showSearchRefine(true);
                }
                else
                {
                    showSearchRefine(false);
                }
                // The refine screen may change the filter, so the next reload or setPanelVisible
                // searches again.
                needsRefresh = true;
                break;
            }

            case R.id.sort_button:
            {
                if (buttonClickLocked) {
                    return;
                }
                lockButtonClick();
                CommonUtils.hideKeyboard(context, keywordInput);
                // The dialog opens with the current sort order checked.
                int position = sortIndex;

                FragmentManager manager = getFragmentManager();
                String fragmentName =
                        SortDialogFragment.class.getName();
                FragmentTransaction transaction = manager.beginTransaction();

                // Replace a sort dialog that is still showing
                Fragment prevDialog = manager.findFragmentByTag(fragmentName);
                if (prevDialog != null) {
                    transaction.remove(prevDialog);
                }
                // Adding to the back stack lets the back key undo the transaction and close the
                // dialog.
                transaction.addToBackStack(null);


                SortDialogFragment newDialog = new SortDialogFragment();
                Bundle args = new Bundle();
                args.putInt(BUNDLE_POSITION, position);

                newDialog.setArguments(args);
                newDialog.setTargetFragment(this, 0);
                newDialog.show(transaction, SortDialogFragment.class.getName());
                break;

            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.search_result_fragment;
    }


    /**
     * Wires up all views and adapters, sends the first search, then fills the grid and chips from
     * whatever result the repository already stores.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        super.onCreateView(inflater, container, savedInstanceState);
        itemCount = 0;
        isLoading = false;
        // Throws if the fragment was created without arguments, since getArguments is used without
        // a null check.
        refineOnTop = getArguments().getBoolean(BUNDLE_ID_REFINE_ON_TOP);
        this.context = getNanoActivity();
        // Fills displayMetrics with the default display's size and density.
        getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        this.loadCallback = new SearchLoadListener();
        this.progressView = rootView.findViewById(R.id.progress_overlay);
        this.resultContainer = rootView.findViewById(R.id.result_container);
        this.emptyView = rootView.findViewById(R.id.result_empty);
        this.resultList = (ListView) this.resultContainer.findViewById(R.id.result_list);

        this.stockSwitch = (SwitchCompat) this.rootView.findViewById(R.id.switch_widget);


        rootView.findViewById(R.id.filter_button).setOnClickListener(this);

        rootView.findViewById(R.id.sort_button).setOnClickListener(this);

        // Stock switch changes go to onStockSwitchChanged through a method reference.
        this.stockSwitch.setOnCheckedChangeListener(this::onStockSwitchChanged);


        this.sortLabels = getResources().getStringArray(R.array.sort_items);

        this.sortTextView = (TextView) this.rootView.findViewById(R.id.sort_text);


        this.countText = (TextView) rootView.findViewById(R.id.count_text);
        this.keywordInput =(EditText) this.rootView.findViewById(R.id.search_keyword_input);
        this.keywordInput.setTypeface(RenteNorApplication.sGothic, 0);

        this.contentView = this.rootView.findViewById(R.id.fragment_container);
        this.layoutChangeListener = new LayoutChangeListener(this);
        this.contentView.addOnLayoutChangeListener(this.layoutChangeListener);
        this.keywordInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        this.keywordInput.addTextChangedListener(new SearchTextWatcher(this));
        this.goodsRecyclerView = (RecyclerView) this.rootView.findViewById(R.id.goods_list);
        this.goodsRecyclerView.addOnScrollListener(new SearchResultScrollListener(this));
        this.goodsRecyclerView.setOnTouchListener(new SearchResultTouchListener(this));


        // Two spans in vertical orientation, matching the two-slot arrays used in
        // updateVisibleItems.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, 1);
        this.goodsRecyclerView.setLayoutManager(manager);

        int foregroundColor = getResources().getColor(R.color.item_font_color);
        int backgroundColor = getResources().getColor(R.color.item_layout_color);
        boolean expand = true;

        this.itemDecoration = new ColorScheme(context
                ,foregroundColor, backgroundColor, expand);


        // The adapter shares the items list with this fragment, so later changes to items are seen
        // by the adapter without being reassigned.
        ItemListAdapter adapter = new ItemListAdapter(this, this.itemDecoration);
        this.goodsAdapter = adapter;
        List<ItemWrapper> adapterItems = this.items;
        adapter.items = adapterItems;

        // With an empty list n is 1, so the cell redrawn is the one at the view type's offset;
        // with five items it is offset plus 4.
        ItemListAdapter.ViewType indexType = ItemListAdapter.ViewType.VIEW_TYPE_LIST;
        int n;
        if ((adapterItems != null) && (!adapterItems.isEmpty())) {
            n = adapter.items.size();
        } else {
            n = 1;
        }
        String message = "offsetNotifyItemChanged=" + (indexType.offset + n - 1) + ", indexType:" + indexType
                + ", article:" + n;
        adapter.notifyItemChanged(indexType.offset + n - 1);

        this.goodsRecyclerView.setAdapter(this.goodsAdapter);

        // Removing the item animator keeps cells from animating when populateResults removes and
        // inserts the whole range.
        this.goodsRecyclerView.setItemAnimator(null);
        this.searchKeyAdapter = new SearchSuggestAdapter(layoutInflater);

        // Register the click listener for suggest items
        SearchResultCallback external1 = new SearchResultCallback(this);
        SearchSuggestAdapter.ItemType suggestType = SearchSuggestAdapter.ItemType.SUGGEST;
        SearchSuggestAdapter.SuggestHolder.SuggestDetail suggestCallbacks;
        // Details per item type are reused if present. Only the payload is replaced, so other
        // settings in the holder survive.
        if (this.searchKeyAdapter.payloads.containsKey(suggestType)) {
            suggestCallbacks = (SearchSuggestAdapter.SuggestHolder.SuggestDetail) this.searchKeyAdapter.payloads.get(suggestType);
        } else {
            suggestCallbacks = new SearchSuggestAdapter.SuggestHolder.SuggestDetail();
            this.searchKeyAdapter.payloads.put(suggestType, suggestCallbacks);
        }
        suggestCallbacks.payload = external1;

        // Register the click listener for search key items
        SearchSuggestAdapter localSearchSuggestAdapter2 = this.searchKeyAdapter;
        SearchResultSecondaryCallback localSearchResultSecondaryCallback2 = new SearchResultSecondaryCallback(
                this);
        SearchSuggestAdapter.ItemType searchKeyType = SearchSuggestAdapter.ItemType.SEARCH_KEY;
        SearchSuggestAdapter.SearchKeyHolder.SearchKeyDetail searchKeyCallbacks;
        if (localSearchSuggestAdapter2.payloads.containsKey(searchKeyType)) {
            searchKeyCallbacks = (SearchSuggestAdapter.SearchKeyHolder.SearchKeyDetail) localSearchSuggestAdapter2.payloads.get(searchKeyType);
        } else {
            searchKeyCallbacks = new SearchSuggestAdapter.SearchKeyHolder.SearchKeyDetail();
            localSearchSuggestAdapter2.payloads.put(searchKeyType, searchKeyCallbacks);
        }
        searchKeyCallbacks.payload = localSearchResultSecondaryCallback2;

        this.searchKeyList = (RecyclerView) this.rootView.findViewById(R.id.search_key_list);
        RecyclerView localRecyclerView2 = this.searchKeyList;
        // One span in horizontal orientation, so search keys and suggestions form a single
        // scrolling row.
        StaggeredGridLayoutManager localStaggeredGridLayoutManager1 = new StaggeredGridLayoutManager(
                1, 0);
        localRecyclerView2.setLayoutManager(localStaggeredGridLayoutManager1);
        this.searchKeyList.setAdapter(this.searchKeyAdapter);
        this.searchKeyList.setItemAnimator(null);
        // Hidden until populateResults finds enough entries to show the row.
        this.searchKeyList.setVisibility(View.INVISIBLE);


        // Sending the request first means the overlay is shown right away; the grid filled just
        // below uses the previously stored result until the new one arrives.
        requestSearch();
        // requestSearch has just made sure the filter exists, so its sort order can be read here.
        sortIndex = ColorSettings.instance.filter.sortOrder.ordinal();

        // The label is set only when the ordinal is inside the label array, so an order with no
        // label leaves the text unchanged.
        if(sortLabels != null && sortIndex < sortLabels.length){
            sortTextView.setText(sortLabels[sortIndex]);
        }


        populateResults();
        populateSearchKeys();

        getNanoActivity().setToolbarState(this,
                RenteNorToolbar.ToolbarState.ISSUE_DETAILS, false, true, true);
        return this.rootView;
    }

    /**
     * Removing the favorites listener here pairs with adding it in onResume, so a paused fragment
     * gets no redraw calls.
     */
    @Override
    public void onPause() {

        super.onPause();
        CommonUtils.hideKeyboard(this.context, this.keywordInput);

        GoodsFavoriteManager target = GoodsFavoriteManager.getInstance();
        GoodsFavoriteManager.QueryCallback external = this.filterChangeListener;
        target.queryCallbacks.remove(external);
    }

    /**
     * In refine-on-top mode, resuming opens the refine screen by simulating a tap on the filter
     * button, which also sets needsRefresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(refineOnTop)
        {
            this.rootView.findViewById(R.id.filter_button).performClick();
        }
        // A new listener is added on each resume and the one saved in the field is removed on
        // pause, so the field must stay set between the two calls.
        this.filterChangeListener = new SearchResultFragment.FilterChangeListener();
        GoodsFavoriteManager target = GoodsFavoriteManager.getInstance();
        SearchResultFragment.FilterChangeListener external = this.filterChangeListener;
        target.queryCallbacks.add(external);
        updateVisibleItems();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        boolean arg = hidden;
        super.onHiddenChanged(arg);

    }

    /**
     * Starts a fresh first-page search with the shared filter, creating the filter on first use,
     * and routes the result to the callback registered just before the request.
     */
    public void requestSearch() {
        ContentRepository contentRepository = ContentRepository.getInstance();
        ColorSettings colorManager = ColorSettings.instance;
        GoodsListRequest searchRequest = colorManager.filter;
        // A new filter takes its category from the gender chosen on the search top screen; any
        // value other than the mens code gives WOMENS.
        if (searchRequest == null ) {
            searchRequest = colorManager.buildFilter();
            searchRequest.category = TextUtils.equals(SearchTopFragment.genderCode, CategoryType.MENS.code) ? GoodsListRequest.CategoryType.MENS : GoodsListRequest.CategoryType.WOMENS;
            colorManager.filter = searchRequest;

        }

        // Each search restarts from page 1 with a zero item count and leaves isLoading true until
        // results or an error arrive.
        itemCount = 0;
        isLoading = false;
        searchRequest.pageNo = 1;
        isLoading = true;

        // In refine-on-top mode the page number is still reset, but no request or listener
        // registration happens.
        if (refineOnTop) {
            return;
        }
        // The stock switch decides the list mode sent with the request.
        searchRequest.listMode = stockSwitch.isChecked();
        // The listener is registered under the same key the request uses, and each call replaces
        // the callback for that key with one bound to this fragment.
        contentRepository.setGoodsListener(
                "goods_list_search",
                new ContentRepository.ResultCallback2() {
                    @Override
                    public void onComplete(Object completion) {
                        // Results that arrive after this fragment stops being current are dropped
                        // without touching the views, and the next reload searches again.
                        if (!isCurrentFragment()) {
                            needsRefresh = true;
                            return;
                        }
                        // Order matters here: colors are synced with the response before chips are
                        // rebuilt, and the grid is filled before the overlay is removed.
                        isRequesting = false;

                        syncFilterState(SearchResultFragment.this);
                        populateResults();
                        removeOverlay();
                        populateSearchKeys();
                    }

                    @Override
                    public void onError() {
                        if (!isCurrentFragment()) {
                            return;
                        }
                        isLoading = false;

                        // The stored response may be missing when no search has succeeded yet.
                        SearchResponse goodsResponse = ContentRepository.getInstance().serviceInfos.get("goods_list_search");

                        String count = "0";
                        if(goodsResponse != null && !TextUtils.isEmpty(goodsResponse.count)){
                            count = goodsResponse.count;
                        }
                        countText.setText(getString(R.string.search_label_count,count));

                        removeOverlay();
                    }
                });
        searchRequest = colorManager.filter;
        RenteNorApplication appState = (RenteNorApplication) getNanoActivity().getApplication();

        // Marked before the request is sent, so the flag is already true when the response
        // arrives.
        isRequesting = true;
        contentRepository.requestGoodsList(
                appState.getRequestQueue(),
                "goods_list_search", searchRequest);

        // The overlay stays until the completion or error callback removes it while the fragment
        // is current.
        showOverlay();

    }

    /**
     * Called when this screen becomes active again; searches only when needsRefresh was set by a
     * filter change or onAction.
     */
    @Override
    public void reload() {
        getNanoActivity().setToolbarState(this,
                RenteNorToolbar.ToolbarState.ISSUE_DETAILS, false, true, true);

        if(needsRefresh)
        {
            populateSearchKeys();
            requestSearch();
        }
        needsRefresh = false;

        if(!refineOnTop) {
            GoodsListRequest request = ColorSettings.instance.filter;
            JSONObject properties = KarteManager.instance.buildSearchParams(request);
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SEARCH_ITEM_LIST,null, properties);
        }

    }

    /**
     * Rebuilds the search-key chips from the shared filter; suggestion items in the same adapter
     * are kept.
     */
    public void populateSearchKeys() {
        // Only SEARCH_KEY items are removed, so the suggestions added by populateResults stay in
        // place.
        Iterator<SearchSuggestAdapter.Item> localIterator = this.searchKeyAdapter.items.iterator();
        while (localIterator.hasNext()) {
            if (localIterator.next().type == SearchSuggestAdapter.ItemType.SEARCH_KEY) {
                localIterator.remove();
            }
        }
        // The row scrolls back to its start so the rebuilt chips are shown from the first one.
        this.searchKeyList.scrollToPosition(0);
        GoodsListRequest condition = ColorSettings.instance.filter;

        // Each genre chip keeps the selection as its option; its name is the main genre name when
        // main and sub genre match, otherwise the sub genre name.
        if (!condition.filter.isEmpty()) {
            for (int count = 0; count < condition.filter.size(); count++) {
                GenreSelection genre = condition.filter.get(count);
                SearchKeyItem genreItem = new SearchKeyItem();
                genreItem.type = AppConstants.SearchFilterType.CATEGORY;
                genreItem.value = "";
                genreItem.option = genre;
                genreItem.name = TextUtils.equals(genre.mainGenre, genre.subGenre) ? genre.mainName : genre.subName;
                this.searchKeyAdapter.addSearchKey(genreItem);
            }
        }

        // Entries of brands are added as KEYWORD chips with the text as both value and name.
        for (String keyword : condition.brands) {
            addSearchKey(AppConstants.SearchFilterType.KEYWORD, keyword);
        }

        // At most one sale-type chip is added; a sale type outside these three adds none.
        GoodsListRequest.SaleType saleType = condition.saleType;
        AppConstants.SearchFilterType goodsStae1;
        if (saleType == GoodsListRequest.SaleType.NORMAL) {
            goodsStae1 = AppConstants.SearchFilterType.REFINE_NORMAL;
            addSearchKey(goodsStae1, getResources().getString(goodsStae1.labelResId));
        } else if (saleType == GoodsListRequest.SaleType.SALE) {
            goodsStae1 = AppConstants.SearchFilterType.REFINE_SALE;
            addSearchKey(goodsStae1, getResources().getString(goodsStae1.labelResId));
        } else if (saleType == GoodsListRequest.SaleType.NANO_SALE) {
            goodsStae1 = AppConstants.SearchFilterType.REFINE_NANO_SALE;
            addSearchKey(goodsStae1, getResources().getString(goodsStae1.labelResId));
        }
        // Each set flag adds a chip labelled from its filter type's string resource, in a fixed
        // order.
        if (condition.isNew) {
            AppConstants.SearchFilterType filterType = AppConstants.SearchFilterType.GOODS_STAE_RELEASE;
            addSearchKey(filterType, getResources().getString(filterType.labelResId));
        }
        if (condition.isSale) {
            AppConstants.SearchFilterType filterType = AppConstants.SearchFilterType.GOODS_STAE_N_RESERVE;
            addSearchKey(filterType, getResources().getString(filterType.labelResId));
        }
        if (condition.isRecommend) {
            AppConstants.SearchFilterType filterType = AppConstants.SearchFilterType.GOODS_STAE_RESERVE;
            addSearchKey(filterType, getResources().getString(filterType.labelResId));
        }
        if (condition.isPriceCut) {
            AppConstants.SearchFilterType filterType = AppConstants.SearchFilterType.GOODS_STAE_RESTOCK;
            addSearchKey(filterType, getResources().getString(filterType.labelResId));
        }
        if (condition.isStock) {
            AppConstants.SearchFilterType filterType = AppConstants.SearchFilterType.GOODS_STAE_LIMIT_QTY;
            addSearchKey(filterType, getResources().getString(filterType.labelResId));
        }
        if (condition.isOnlyAvailable) {
            AppConstants.SearchFilterType filterType = AppConstants.SearchFilterType.GOODS_STAE_BACK_ORDER;
            addSearchKey(filterType, getResources().getString(filterType.labelResId));
        }

        // Color chips carry the color code as value and the color name as display text.
        for (ColorMap.ColorEntry color : condition.request.toEntries()) {
            SearchKeyItem colorItem = new SearchKeyItem();
            colorItem.type = AppConstants.SearchFilterType.COLOR;
            colorItem.value = color.code;
            colorItem.name = color.name;
            this.searchKeyAdapter.addSearchKey(colorItem);
        }

        // Entries of selectedBrands are added as SIZES chips, skipped when the list is null or
        // empty.
        ArrayList<String> sizes = condition.selectedBrands;
        if (sizes != null && !sizes.isEmpty()) {
            for (String size : condition.selectedBrands) {
                SearchKeyItem sizeItem = new SearchKeyItem();
                sizeItem.type = AppConstants.SearchFilterType.SIZES;
                sizeItem.value = size;
                sizeItem.name = size;
                this.searchKeyAdapter.addSearchKey(sizeItem);
            }
        }

        for (String extra : condition.selectedGenres) {
            addSearchKey(AppConstants.SearchFilterType.EXTRA, extra);
        }

        // Only show the price key when the range differs from the default
        if (condition.offset != DEFAULT_MIN_PRICE || condition.maxPrice != DEFAULT_MAX_PRICE) {
            // The price chip text is built from the range indexes of the lower bound and the upper
            // bound; a filter of 0 to 350000 adds no chip, while a lower bound of 1000 with the
            // same upper bound does.
            String priceRange = CommonUtils.formatPriceRange(CommonUtils.findRangeIndex(condition.offset, true),
                    CommonUtils.findRangeIndex(condition.maxPrice, false));
            addSearchKey(AppConstants.SearchFilterType.PRICE, priceRange);
        }

        // Each category entry adds a HASHTAG chip showing its name.
        if (!condition.categories.isEmpty()) {
            for (GenreHashtag.GenreEntry entry : condition.categories) {
                addSearchKey(AppConstants.SearchFilterType.HASHTAG, entry.name);
            }
        }
    }

    /**
     * Fills the count text, the goods grid and the suggestion entries from the stored
     * "goods_list_search" response.
     */
    public final void populateResults() {
        ItemListAdapter.ViewType indexType = ItemListAdapter.ViewType.VIEW_TYPE_LIST;
        SearchResponse goodsResponse = ContentRepository.getInstance().serviceInfos.get("goods_list_search");
        // The count shows "0" when there is no response or its count is empty.
        String count = "0";
        if(goodsResponse!=null && !TextUtils.isEmpty(goodsResponse.count)){
            count = goodsResponse.count;
        }

        countText.setText(getString(R.string.search_label_count,count));

        // Without a stored response only the count is updated; the grid and suggestions keep their
        // current entries.
        if (goodsResponse == null)
            return;

        Point windowSize = new Point();
        int count1 = goodsResponse.lists.size();
        List<ItemWrapper> itemsNext = new ArrayList<>();
        // Each item gets a display size computed from its image width and height, stored as text
        // in remark and note, and one windowSize object is reused for every item.
        for (int i = 0; i < count1; i++) {
            GoodsItem item = goodsResponse.lists.get(i);
            CommonUtils.computeImageSize(getNanoActivity(), windowSize, item.imgWidth, item.imgHeight);
            item.remark = String.valueOf(windowSize.x);
            item.note = String.valueOf(windowSize.y);
            ItemWrapper record = new ItemWrapper(item);
            item.toString();

            itemsNext.add(record);
        }

        // All results replace the grid at once, so itemCount is the number of items on this page.
        this.itemCount = itemsNext.size();
        isLoading = false;
        // The removal is notified before clearing and the insertion after adding, so the adapter
        // sees sizes that match the list at each step.
        this.goodsAdapter.notifyItemRangeRemoved(indexType.offset + 0, this.items.size());
        this.items.clear();
        this.items.addAll(itemsNext);
        this.goodsAdapter.notifyItemRangeInserted(indexType.offset + 0, this.items.size());



        // The current category code picks which category's genre list is used to check genre
        // suggestions below.
        String category = ColorSettings.instance.filter.category.code;
        SearchSuggestAdapter suggestAdapter = this.searchKeyAdapter;
        ArrayList<SearchResponse.Suggest> suggests = goodsResponse.suggests;
        SearchSuggestAdapter.ItemType suggestType = SearchSuggestAdapter.ItemType.SUGGEST;

        // Old suggestions are removed first so each response replaces them instead of adding to
        // them.
        Iterator<SearchSuggestAdapter.Item> itemIterator = suggestAdapter.items.iterator();
        while (itemIterator.hasNext()) {
            if (itemIterator.next().type == suggestType) {
                itemIterator.remove();
            }
        }
        // start is taken after the old suggestions are removed. The kept entries are inserted one
        // after another from there, and k counts them.
        int start = suggestAdapter.indexOfType(suggestType);
        int i2 = start;
        int k = 0;
        for (SearchResponse.Suggest suggest : suggests) {
            // Genre suggestions are only shown if the current category knows the genre
            boolean unknownGenre = suggest.type.equals("genre")
                    && ContentRepository.getInstance().categories.get(category).findGenre(suggest.value) == null;
            if (!unknownGenre) {
                SearchSuggestAdapter.SuggestHolder.SuggestEntry suggestEntry =
                        new SearchSuggestAdapter.SuggestHolder.SuggestEntry();
                suggestEntry.suggestion = suggest;
                suggestAdapter.items.add(i2, suggestAdapter.new Item(suggestType, suggestEntry));
                i2++;
                k++;
            }
        }
        // A full data-set refresh covers both the removals and the inserts at once.
        suggestAdapter.notifyDataSetChanged();

        // The row is shown only when the adapter holds more than two items, so with two or fewer
        // it is hidden.
        int currentSize = Math.max(0, this.searchKeyAdapter.items.size() - 2);
        if (currentSize > 0) {
            this.searchKeyList.setVisibility(View.VISIBLE);
        } else {
            this.searchKeyList.setVisibility(View.GONE);
        }

    }

}
