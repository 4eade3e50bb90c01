/*
 * Shows a ranking of goods as a one-column list in which each row holds two goods, loaded under a
 * key taken from the fragment arguments. loadRankingList registers a one-shot callback with
 * RankingManager under rankingKey, sends the request and shows the progress panel. On success, the
 * callback reads the stored groups from ContentRepository, pairs the goods with flatten, fills a
 * new RankingAdapter with up to 25 rows and puts a title row on top. Pull-to-refresh and the
 * bottom-bar reload button both run loadRankingList again, and an error shows that button for a
 * retry. Between onResume and onPause a VisibleRangeRefresher listens to GoodsFavoriteManager so
 * that favourite changes redraw the visible rows.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.coordinate.model.GoodsListResponse;
import app.coordinate.model.GoodsSummary;
import app.data.ContentRepository;
import app.data.GoodsFavoriteManager;
import app.data.RankingManager;
import app.home.adapter.RankingAdapter;
import ui.item.PriceRange;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestRankingList;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class TotalRankingListFragment extends RenteNorFragment implements View.OnClickListener {
    public static final String TAG = TotalRankingListFragment.class.getSimpleName();
    /**
     * Filled with the default display's metrics in onCreateView.
     */
    public DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Read from the arguments before the first load; it is both the key of the pending callback in
     * RankingManager and the key under which ContentRepository holds the result.
     */
    public String rankingKey;
    /**
     * Chooses between the two request parameter sets in loadRankingList; a missing argument reads
     * as false.
     */
    public boolean isMen;
    public View bottomBar;
    public SwipeRefreshLayout refreshLayout;
    public View progressView;
    public RecyclerView recyclerView;
    public View errorView;
    public RankingAdapter adapter;
    /**
     * Paired goods built by flatten from rankingGroups; each entry becomes at most one adapter
     * row.
     */
    public ArrayList<PriceRange> rows;
    public ArrayList<GoodsListResponse> rankingGroups;
    /**
     * Non-null only between onResume and onPause, so exactly one listener is registered while the
     * fragment is resumed.
     */
    public TotalRankingListFragment.VisibleRangeRefresher rankingListener;

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadRankingList();
        }
    };

    public TotalRankingListFragment(){
    }

    @Override
    public void setPanelVisible(boolean moveTop) {
        // moveTop is not used; only the toolbar and navigation state for this screen are set.
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.TOTAL_RANKING_LIST, false, true);
    }

    @Override
    public void onAction(){
    }

    @Override
    public void loadPage(String return_url, String http_status){
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while another fragment is current are ignored.
        if(!isCurrentFragment()) {
            return;
        }
        switch(v.getId()) {
            case R.id.button:
                // A click is dropped while buttonClickLocked is set. Otherwise lockButtonClick runs
                // before the reload starts.
                if(buttonClickLocked) {
                    break;
                }
                lockButtonClick();
                loadRankingList();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_total_ranking_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // getArguments() must be non-null here; the key has to be in place before loadRankingList
        // runs at the end of this method.
        rankingKey = getArguments().getString("total_ranking_key");
        isMen = getArguments().getBoolean("is_men");

        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_colors));
        refreshLayout.setEnabled(true);
        recyclerView = rootView.findViewById(R.id.list);
        progressView = rootView.findViewById(R.id.progress);
        errorView = rootView.findViewById(R.id.empty);
        // Looks up the same view as the earlier refreshLayout lookup.
        refreshLayout = rootView.findViewById(R.id.refresh);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        bottomBar.findViewById(R.id.button).setOnClickListener(this);
        // The first load runs only after progressView, errorView and bottomBar are found, because
        // setPanelVisibility reads them straight away.
        loadRankingList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new instance on each resume; onPause removes this same reference, so resuming again
        // cannot leave two listeners registered.
        rankingListener = new TotalRankingListFragment.VisibleRangeRefresher();
        GoodsFavoriteManager.getInstance().queryCallbacks.add(rankingListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rankingListener != null) {
            GoodsFavoriteManager.getInstance().queryCallbacks.remove(rankingListener);
            rankingListener = null;
        }
    }

    @Override
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.TOTAL_RANKING_LIST, false, true);
    }

    /**
     * When a favourites query finishes, calls adapter.notifyItemChanged for every position between
     * the first and last visible ones. Does nothing until a load has created the adapter.
     */
    public class VisibleRangeRefresher implements GoodsFavoriteManager.QueryCallback {
        @Override
        public void onFavoriteChanged(boolean success, String key) {
            if (adapter != null) {
                // Each array gets one entry per span from the layout manager's visible-position
                // queries.
                int[] first = new int[2];
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(first);
                int[] last = new int[2];
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(last);
                // lowest first position and highest last position over both spans
                int first2 = first[0];
                if (first2 > first[1]) {
                    first2 = first[1];
                }
                int last2 = last[0];
                if (last2 < last[1]) {
                    last2 = last[1];
                }

                // The range is inclusive. For example, first {3,4} and last {7,8} give first2 = 3
                // and last2 = 8, so positions 3 through 8 are redrawn.
                for (int i = first2; i <= last2; i++) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    public void loadRankingList() {
        // put replaces any callback already stored under the same key, so if a second load starts
        // before the first returns, only the newest callback is called.
        RankingManager.getInstance().callbacks.put(rankingKey, new ContentRepository.ResultCallback2() {
            @Override
            public void onError() {
                // The entry is removed before the current-fragment check, so it is cleared even
                // when the result is no longer shown.
                RankingManager.getInstance().callbacks.remove(rankingKey);
                if(!isCurrentFragment()){
                    return;
                }
                // Hides the progress and empty views and shows the bottom bar, whose button
                // retries the load.
                setPanelVisibility(false, false, true);
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onComplete(Object obj) {
                RankingManager.getInstance().callbacks.remove(rankingKey);
                if(!isCurrentFragment()){
                    return;
                }

                // The result comes from ContentRepository by key and not from obj.
                rankingGroups = ContentRepository.getInstance().getCategoryList(rankingKey);

                rows = TotalRankingListFragment.this.flatten(rankingGroups);
                // ranking list
                if (rows != null) {
                    // Each successful load builds a fresh adapter, which replaces the one used by
                    // VisibleRangeRefresher.
                    adapter = new RankingAdapter(TotalRankingListFragment.this, RankingAdapter.RankingMode.TOTAL_RANKING_LIST);
                    RankingAdapter.RankingCategory category = RankingAdapter.RankingCategory.TOTAL_RANKING_LIST;
                    adapter.items.clear();
                    for (PriceRange pair : rows) {
                        // One RankingItem holds both goods of a row; when the total count is odd,
                        // the last row keeps the second fields at their defaults.
                        RankingAdapter.TotalRankingListHolder.RankingItem data = new RankingAdapter.TotalRankingListHolder.RankingItem();
                        GoodsSummary left = pair.leftGoods;
                        if (left != null) {
                            data.productId = left.goods;
                            data.title = left.genreName;
                            data.subtitle = left.brandName;
                            data.price = left.price;
                            data.discountedPrice = left.salePrice;
                            data.imageUrl = left.img;
                            data.discountRate = left.cutRatio;
                            data.badgeText = left.goodsStatus;
                            // Ranks are the zero-based positions from flatten: even for the left
                            // item and odd for the right one.
                            data.rank = pair.leftIndex;
                        }
                        GoodsSummary right = pair.rightGoods;
                        if (right != null) {
                            data.secondProductId = right.goods;
                            data.secondTitle = right.genreName;
                            data.secondSubtitle = right.brandName;
                            data.secondPrice = right.price;
                            data.secondDiscountedPrice = right.salePrice;
                            data.secondImageUrl = right.img;
                            data.secondDiscountRate = right.cutRatio;
                            data.secondBadgeText = right.goodsStatus;
                            data.secondRank = pair.rightIndex;
                        }
                        adapter.items.add(adapter.new RankingEntry(category, data));
                        // stop once 25 rows of this category are in the list
                        if (25 <= adapter.countCategory(category)) {
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // One vertical span, so each RankingEntry fills a full-width row.
                    RecyclerView.LayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                // put a title row at the top unless the list already has one
                RankingAdapter.RankingCategory titleCategory = RankingAdapter.RankingCategory.TOTAL_RANKING_TITLE;
                // Integer.MAX_VALUE marks that no title row was found.
                int titlePosition = Integer.MAX_VALUE;
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.items.get(i).category == titleCategory) {
                        titlePosition = i;
                        break;
                    }
                }
                if (titlePosition == Integer.MAX_VALUE) {
                    RankingAdapter.RankingEntry titleRow = adapter.new RankingEntry<>();
                    titleRow.category = titleCategory;
                    // Inserting at 0 shifts every ranking row down by one position.
                    adapter.items.add(0, titleRow);
                    titlePosition = 0;
                }
                adapter.notifyItemChanged(titlePosition);
                // On success, progress, empty view and bottom bar are all hidden.
                setPanelVisibility(false, false, false);
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }
        });
        RankingManager m = RankingManager.getInstance();
        String id = rankingKey;
        RequestRankingList req;
        // The two parameter sets differ only in their second argument.
        if (isMen) {
            req = new RequestRankingList("0", "1010", "00", "", "");
        } else {
            req = new RequestRankingList("0", "1020", "00", "", "");
        }
        m.requestRanking(((RenteNorApplication) getNanoActivity().getApplication()).getRequestQueue(), id, req);
        // The loading state is set after the request is sent: progress and empty view are shown
        // and the reload bar is hidden.
        setPanelVisibility(true, true, false);
    }

    /**
     * Shows or hides the progress view, bottom bar and error view from three flags. The bottom
     * bar's backgrounds are set again on every call, and errorView is only touched when it has
     * been found.
     */
    public final void setPanelVisibility(boolean isProgress, boolean isEmpty, boolean isButton) {
        progressView.setVisibility(isProgress ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(isButton ?
                View.VISIBLE :
                View.GONE);
        bottomBar.setBackground(getResources().getDrawable(R.color.background_white));
        ((LinearLayout) bottomBar.findViewById(R.id.button)).setBackground(getResources().getDrawable(R.drawable.btn_ranking_reload));
        ((FrameLayout) bottomBar.findViewById(R.id.border)).setBackground(getResources().getDrawable(R.drawable.border_ranking_bottom_bar));
        if (isEmpty) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        } else if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs consecutive goods across all groups into PriceRange rows, using one running index. For
     * example, groups of sizes 2 and 3 give a total of 5: indexes 0 and 1 form the first pair, 2
     * and 3 form a pair that spans both groups, and 4 is even and last, so it forms a pair with
     * only a left item. Empty groups yield an empty list.
     */
    private ArrayList<PriceRange> flatten(ArrayList<GoodsListResponse> pages) {
        ArrayList<PriceRange> list = new ArrayList<>();
        // The total is needed ahead of time to detect an odd item that is last in the whole list.
        int total = 0;
        for (int groupIndex = 0, size = pages.size(); groupIndex < size; groupIndex++) {
            total += pages.get(groupIndex).goodsList.size();
        }
        int count = 0;
        // The pending pair carries over from one group to the next, so a pair can take its two
        // items from different groups.
        PriceRange pair = new PriceRange();
        for (int groupIndex = 0, size = pages.size(); groupIndex < size; groupIndex++) {
            GoodsListResponse page = pages.get(groupIndex);

            for (int index = 0, pageSize = page.goodsList.size(); index < pageSize; index++) {
                GoodsSummary product = page.goodsList.get(index);

                if (count % 2 == 0) {
                    // first item
                    pair.leftIndex = count;
                    pair.leftGoods = product;
                    if (count == total - 1) {
                        // odd and last
                        list.add(pair);
                        pair = new PriceRange();
                    }
                } else {
                    // second item
                    pair.rightIndex = count;
                    pair.rightGoods = product;
                    list.add(pair);
                    pair = new PriceRange();
                }
                count++;
            }
        }
        return list;
    }

}
