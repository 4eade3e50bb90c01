/*
 * Shows a ranking of goods as a single-column list of two-item rows, optionally narrowed to one
 * genre. onCreateView reads the fragment arguments, binds the views and calls loadRankings.
 * loadRankings registers a callback in RankingManager under genreRankingKey and sends the request.
 * On success the callback filters the genre groups taken from ContentRepository, pairs the goods
 * into rows, fills a fresh RankingAdapter2 and makes sure a title entry exists. Swipe-to-refresh
 * and the retry button both rerun loadRankings, and while the fragment is resumed a
 * VisibleRangeRefresher registered with GoodsFavoriteManager redraws the visible rows whenever a
 * favourite changes.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.home.adapter.RankingAdapter2;
import app.data.ContentRepository;
import app.data.GoodsFavoriteManager;
import app.data.RankingManager;
import app.coordinate.model.GenreGoods;
import app.coordinate.model.Goods;
import ui.item.RangeItem;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestRankingList;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class GenreRankingListFragment extends RenteNorFragment implements View.OnClickListener {

    public static final String TAG = GenreRankingListFragment.class.getSimpleName();

    public String genreRankingKey;
    public String genreName;
    public RecyclerView rankingList;
    public RankingAdapter2 rankingAdapter = null;
    public ArrayList<GenreGoods> genreGroups;
    public ArrayList<RangeItem> rankingRows;
    /**
     * Filled with the default display's metrics in onCreateView.
     */
    public DisplayMetrics dm = new DisplayMetrics();

    /**
     * Non-null only between onResume and onPause; it is kept here because onPause must remove the
     * same instance that onResume added.
     */
    public GenreRankingListFragment.VisibleRangeRefresher dataListener;
    public View progressView;
    public View retryPanel;
    public View messageView;
    public boolean isMen;//true.men,false.woman

    /**
     * Pull-to-refresh reruns the same load as the first display; the load's callback stops the
     * spinner on either outcome.
     */
    public SwipeRefreshLayout.OnRefreshListener swipeListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadRankings();
        }
    };
    public SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void setPanelVisible(boolean isVisible) {
        // Applies the same toolbar state as reload, whatever isVisible is.
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.TOTAL_RANKING_LIST, false, true);
    }

    @Override
    public void loadPage(String url, String title) {
    }

    @Override
    public void onAction() {
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while another fragment is current are ignored.
        if (!isCurrentFragment()) return;
        switch (v.getId()) {
            case R.id.retryButton:
                // The inherited buttonClickLocked and lockButtonClick pair drops taps while the
                // lock is set, so repeated taps don't each start a request.
                if (buttonClickLocked) break;
                lockButtonClick();
                loadRankings();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the progress view, the retry panel and the message view in one call; royalties only
     * drives messageView, which may be absent from the layout. It is called with (true, true,
     * false) when a request starts, (false, false, true) on error and (false, false, false) on
     * success. progressView and retryPanel must already be bound.
     */
    public final void updateViewState(boolean progress, boolean royalties, boolean retry) {
        progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
        retryPanel.setVisibility(retry ? View.VISIBLE : View.GONE);
        // The retry panel, its button and its text child get their backgrounds reassigned on every
        // call, whether or not the panel is shown.
        retryPanel.setBackground(getResources().getDrawable(R.color.ui_white));
        ((LinearLayout)retryPanel.findViewById(R.id.retryButton)).setBackground(getResources().getDrawable(R.drawable.btn_rounded_gray));
        ((FrameLayout)retryPanel.findViewById(R.id.text)).setBackground(getResources().getDrawable(R.drawable.ic_btn_re));

        if(royalties){
            if(messageView != null) messageView.setVisibility(View.VISIBLE);
        }else{
            if(messageView != null) messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Argument keys: whoever creates this fragment must store its values under these exact keys,
     * because onCreateView reads only these.
     */
    private static final String KEY_GENRE_RANKING_KEY = "genre_ranking_key";
    private static final String KEY_GENRE_NAME = "genre_name";
    private static final String KEY_IS_MAN = "is_men";

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_genre_ranking_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(this.dm);
        // getArguments() must be non-null here. A missing genre name leaves genreName null, and a
        // null genreName keeps every genre group in the result.
        this.genreRankingKey = getArguments().getString(KEY_GENRE_RANKING_KEY);
        this.genreName = getArguments().getString(KEY_GENRE_NAME);
        this.isMen = getArguments().getBoolean(KEY_IS_MAN);

        mSwipeRefreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.pullRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this.swipeListener);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.baseColor));
        mSwipeRefreshLayout.setEnabled(true);
        this.rankingList = (RecyclerView) this.rootView.findViewById(R.id.rankingList);

        this.progressView = this.rootView.findViewById(R.id.progress);
        this.messageView = this.rootView.findViewById(R.id.loadingIndicator);
        this.mSwipeRefreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.pullRefresh);
        this.retryPanel = this.rootView.findViewById(R.id.retryPanel);
        this.retryPanel.findViewById(R.id.retryButton).setOnClickListener(this);
        // This call must come after the views are bound, because loadRankings ends with
        // updateViewState, which dereferences progressView and retryPanel.
        loadRankings();
        return this.rootView;
    }

    @Override
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.TOTAL_RANKING_LIST, false, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new listener is created on each resume and is registered only while the fragment is
        // resumed.
        this.dataListener = new GenreRankingListFragment.VisibleRangeRefresher();
        GoodsFavoriteManager.getInstance().queryCallbacks.add(this.dataListener);
    }

    @Override
    public void onPause() {
        // Removes the exact instance that onResume added before the reference is dropped.
        GoodsFavoriteManager.getInstance().queryCallbacks.remove(this.dataListener);
        this.dataListener = null;
        super.onPause();
    }

    /**
     * Redraws the on-screen rows when a favourite is added or removed, so each row's favourite
     * state is rebound. It ignores which goods changed and does nothing until the first successful
     * load has created the adapter.
     */
    public class VisibleRangeRefresher implements GoodsFavoriteManager.QueryCallback {

        @Override
        public void onFavoriteChanged(boolean add, String goodsId) {

            if(GenreRankingListFragment.this.rankingAdapter != null) {
                //表示中の最初と最後の位置の範囲をすべて更新する
                int[] startfirst = new int[2];
                int firstVisibleItem = ((StaggeredGridLayoutManager) GenreRankingListFragment.this.rankingList.getLayoutManager()).findFirstVisibleItemPositions(startfirst)[0];
                int[] end = new int[2];
                int lastVisibleItem = ((StaggeredGridLayoutManager) GenreRankingListFragment.this.rankingList.getLayoutManager()).findLastVisibleItemPositions(end)[0];
                // Takes the smaller of the two start slots and the larger of the two end slots,
                // then notifies each position in that inclusive range. The casts depend on
                // onComplete having set a StaggeredGridLayoutManager.
                int gotoPositionStart = (startfirst[0] > startfirst[1]) ? startfirst[1] : startfirst[0];
                int gotoPositionEnd = (end[0] < end[1]) ? end[1] : end[0];
                for (int i = gotoPositionStart; i <= gotoPositionEnd; i++ ) {
                    GenreRankingListFragment.this.rankingAdapter.notifyItemChanged(i);

                }
            }
        }
    }

    /**
     * Starts one ranking request and shows the loading state; the result arrives through the
     * callback registered under genreRankingKey.
     */
    public void loadRankings() {

        ContentRepository.ResultCallback2 callback = new ContentRepository.ResultCallback2() {
            @Override
            public void onError() {
                // Both outcomes remove the registered callback first, even when this fragment is
                // no longer current, so the entry does not outlive the request; only after that
                // are views touched.
                RankingManager.getInstance().callbacks.remove(GenreRankingListFragment.this.genreRankingKey);
                if (!isCurrentFragment()) return;
                updateViewState(false, false, true);
                GenreRankingListFragment.this.mSwipeRefreshLayout.setRefreshing(false);
                GenreRankingListFragment.this.mSwipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onComplete(Object result) {
                RankingManager.getInstance().callbacks.remove(GenreRankingListFragment.this.genreRankingKey);
                if (!isCurrentFragment()) return;
                //タグリスト取得
                GenreRankingListFragment.this.genreGroups = ContentRepository.getInstance().getTagList(GenreRankingListFragment.this.genreRankingKey);
                //genreName が null ならすべて表示
                for (int i = GenreRankingListFragment.this.genreGroups.size() - 1; i >= 0; i--) {
                    GenreGoods group = GenreRankingListFragment.this.genreGroups.get(i);
                    if (GenreRankingListFragment.this.genreName != null) {
                        if (!TextUtils.equals(GenreRankingListFragment.this.genreName, group.genreName)) {
                            GenreRankingListFragment.this.genreGroups.remove(i);
                        }
                    }
                }

                //商品を2件ずつ1行にまとめる
                ArrayList<RangeItem> resultGoodsLevel2 = new ArrayList<>();
                // goodsCount is the total over all remaining groups; it identifies the last goods
                // overall, so an odd total still adds its final half-filled row.
                int tagCount = GenreRankingListFragment.this.genreGroups.size();
                int goodsCount = 0;
                for (int i = 0; i < tagCount; i++) {
                    GenreGoods genreGoods = GenreRankingListFragment.this.genreGroups.get(i);
                    goodsCount += genreGoods.goodsLists.size();
                }
                int tooCount = 0;
                RangeItem rangeItem = new RangeItem();
                // Goods are numbered in order across groups by tooCount, which both picks the
                // column and is stored as the rank, starting at 0. With 5 goods, 0 and 1 form row
                // one and 2 and 3 form row two; 4 equals goodsCount - 1, so it is added alone as
                // row three, for 3 rows in total.
                for (int i = 0; i < tagCount; i++) {
                    GenreGoods genreGoods = GenreRankingListFragment.this.genreGroups.get(i);
                    int count = genreGoods.goodsLists.size();
                    for (int j = 0; j < count; j++) {
                        Goods goods = genreGoods.goodsLists.get(j);
                        if (tooCount % 2 == 0) { //偶数番目は左カラム
                            rangeItem.leftRank = tooCount;//順位
                            rangeItem.leftGoods = goods;
                            //総数が奇数の場合、最後の行は左のみで追加
                            if (tooCount == goodsCount - 1) {
                                resultGoodsLevel2.add(rangeItem);
                                rangeItem = new RangeItem();
                            }
                        } else { //奇数番目は右カラム
                            rangeItem.rightRank = tooCount;//順位
                            rangeItem.rightGoods = goods;
                            resultGoodsLevel2.add(rangeItem);
                            rangeItem = new RangeItem();
                        }
                        tooCount++;
                    }
                }
                GenreRankingListFragment.this.rankingRows = resultGoodsLevel2;

                if (GenreRankingListFragment.this.rankingRows != null) {
                    // A new adapter is built on every successful load and replaces the previous
                    // one instead of updating it.
                    GenreRankingListFragment.this.rankingAdapter = new RankingAdapter2(GenreRankingListFragment.this, RankingAdapter2.ListMode.GENRE_RANKING_LIST, GenreRankingListFragment.this.genreName);
                    RankingAdapter2 adapter = GenreRankingListFragment.this.rankingAdapter;
                    RankingAdapter2.ItemType itemType = RankingAdapter2.ItemType.GENRE_RANKING_LIST;
                    adapter.items.clear();
                    for (RangeItem row : GenreRankingListFragment.this.rankingRows) {
                        RankingAdapter2.RankingItemViewHolder.RankingItem data = new RankingAdapter2.RankingItemViewHolder.RankingItem();
                        Goods left = row.leftGoods;
                        // The left goods fills the primary fields and the right goods fills the
                        // second* fields; on a left-only row the second* fields keep their
                        // defaults.
                        if (left != null) {
                            data.itemId = left.goods;
                            data.title = left.genreName;
                            data.subtitle = left.brandName;
                            data.price = left.price;
                            data.imageUrl = left.image;
                            data.salePrice = left.salePrice;
                            data.discountRate = left.cutRatio;
                            data.tags = left.goodsStatus;
                            data.rank = row.leftRank;
                        }
                        Goods right = row.rightGoods;
                        if (right != null) {
                            data.secondItemId = right.goods;
                            data.secondTitle = right.genreName;
                            data.secondSubtitle = right.brandName;
                            data.secondPrice = right.price;
                            data.secondImageUrl = right.image;
                            data.secondSalePrice = right.salePrice;
                            data.secondDiscountRate = right.cutRatio;
                            data.secondTags = right.goodsStatus;
                            data.secondRank = row.rightRank;
                        }
                        adapter.items.add(adapter.new RankingEntry(itemType, data));
                        //表示件数の上限
                        if (25 <= adapter.countItemsOfType(itemType)) {
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // One span in vertical orientation, so each entry spans the full width and
                    // carries both goods of its row.
                    StaggeredGridLayoutManager verticalScrollManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    GenreRankingListFragment.this.rankingList.setLayoutManager(verticalScrollManager);
                    GenreRankingListFragment.this.rankingList.setAdapter(GenreRankingListFragment.this.rankingAdapter);
                    GenreRankingListFragment.this.rankingAdapter.notifyDataSetChanged();
                }
                // Finds the first title entry. When none exists, a blank title entry is inserted
                // at index 0, so the position notified below is always a title entry.
                int position = Integer.MAX_VALUE;
                for (int i = 0, e = GenreRankingListFragment.this.rankingAdapter.items.size(); i < e; ++i) {
                    RankingAdapter2.RankingEntry entry = GenreRankingListFragment.this.rankingAdapter.items.get(i);
                    if (entry.type == RankingAdapter2.ItemType.GENRE_RANKING_TITLE) {
                        position = i;
                        break;
                    }
                }
                if (position != Integer.MAX_VALUE) {
                    RankingAdapter2.RankingEntry entry = GenreRankingListFragment.this.rankingAdapter.items.get(position);
                } else {
                    RankingAdapter2.RankingEntry entry = GenreRankingListFragment.this.rankingAdapter.new RankingEntry();
                    entry.type = RankingAdapter2.ItemType.GENRE_RANKING_TITLE;
                    GenreRankingListFragment.this.rankingAdapter.items.add(0, entry);
                    position = 0;
                }
                GenreRankingListFragment.this.rankingAdapter.notifyItemChanged(position);

                // Hides progress, message and retry, then ends any pull-to-refresh spinner.
                updateViewState(false, false, false);
                GenreRankingListFragment.this.mSwipeRefreshLayout.setRefreshing(false);
                GenreRankingListFragment.this.mSwipeRefreshLayout.setEnabled(true);
            }
        };
        // Registered before the request goes out, so the callback is in place when the response
        // arrives.
        RankingManager.getInstance().callbacks.put(this.genreRankingKey, callback);
        RequestRankingList ranking;
        // Only the second request argument depends on isMen; all other values are the same for
        // both.
        if(this.isMen) ranking = new RequestRankingList("2", "1010", "00", "", "");
        else ranking = new RequestRankingList("2", "1020", "00", "", "");
        RankingManager.getInstance().requestRanking(((RenteNorApplication) getNanoActivity().getApplication()).getRequestQueue(), this.genreRankingKey, ranking);
        // Showing progress here also shows messageView, because royalties is true.
        updateViewState(true, true, false);
    }
}
