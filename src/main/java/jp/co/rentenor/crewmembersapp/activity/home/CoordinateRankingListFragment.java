/*
 * Loads a coordinate ranking over the network and shows it as a one-column list in which each row
 * pairs two ranked entries side by side, under a title row. loadRankingList registers a one-shot
 * callback with RankingManager under coordinateRankingKey, sends a request chosen by isMen, and
 * puts the views into their loading state. The callback then reads the stored list from
 * ContentRepository, builds a fresh adapter and calls updateViews for success or error.
 * onCreateView must run first, because it reads the key and gender from the arguments and binds
 * the views the callback uses.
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

import app.coordinate.model.CoordinateEntry;
import app.data.ContentRepository;
import app.data.RankingManager;
import app.home.adapter.CoordinateRankingAdapter;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestRankingList;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class CoordinateRankingListFragment extends RenteNorFragment implements View.OnClickListener {

    public static final String TAG = CoordinateRankingListFragment.class.getSimpleName();

    /**
     * Filled with the default display's metrics in onCreateView.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * The callback is registered with RankingManager under this key, and the loaded list is read
     * from ContentRepository under it. It is set from the arguments in onCreateView.
     */
    public String coordinateRankingKey;

    /**
     * Chooses which of the two ranking requests loadRankingList sends.
     */
    public boolean isMen;

    public RecyclerView recyclerView;

    public CoordinateRankingAdapter adapter;

    /**
     * The last list read from ContentRepository. When it is null no adapter is built and the
     * previous adapter, if any, is kept.
     */
    public ArrayList<CoordinateEntry> rankingItems;

    public View emptyView;

    public View titleView;

    public View footerView;

    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Pull-to-refresh runs the same load as the reload button; both callback paths stop the
     * spinner.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadRankingList();
        }
    };

    @Override
    public void setPanelVisible(boolean visible) {
        // Ignores visible and always applies the coordinate ranking toolbar state, which is the
        // same call reload makes.
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.COORDINATE_RANKING_LIST, false, true);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while this fragment is not the current one.
        if (!isCurrentFragment()) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_empty_page_reload:                     // 再読み込みボタン
                // Returns early while buttonClickLocked is set, so repeated taps do not each start
                // a load.
                if (buttonClickLocked) return;
                lockButtonClick();
                loadRankingList();
                break;
            default:
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_coordinate_ranking_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.layoutInflater = inflater;

        // 画面解像度の取得
        getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // ランキングキーの取得
        coordinateRankingKey = getArguments().getString("coordinate_ranking_key");

        // 性別の取得
        isMen = getArguments().getBoolean("is_men");

        // リフレッシュコンテナ
        swipeRefreshLayout = rootView.findViewById(R.id.refresher);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresher_color));
        // Swipe is enabled here, and both callbacks enable it again after each load.
        swipeRefreshLayout.setEnabled(true);

        // ビューの取得
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        // The empty view, footer and title are the three views that updateViews toggles.
        emptyView = rootView.findViewById(R.id.layout_empty_page);
        titleView = rootView.findViewById(R.id.text_title);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresher);
        footerView = rootView.findViewById(R.id.layout_footer);
        // The reload button sits inside the footer, which updateViews shows only after a failed
        // load.
        footerView.findViewById(R.id.layout_empty_page_reload).setOnClickListener(this);

        // データの読み込み
        loadRankingList();

        return rootView;
    }

    @Override
    public void onAction() {

    }

    @Override
    public void loadPage(String categoryId, String page) {

    }

    @Override
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.COORDINATE_RANKING_LIST, false, true);
    }

    /**
     * 各ビューの表示状態を切り替える。
     */
    public final void updateViews(boolean isEmpty, boolean isReload, boolean isReloadError) {
        // 空表示と終了表示とタイトルの表示を切り替える
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // The footer and its reload button show only on error. The callers use (true, true, false)
        // while loading, (false, false, false) on success and (false, false, true) on error. The
        // backgrounds are set again on every call.
        footerView.setVisibility(isReloadError ? View.VISIBLE : View.GONE);
        footerView.setBackground(getResources().getDrawable(R.color.gradation_reload_bottom));
        LinearLayout layoutReload = (LinearLayout) footerView.findViewById(R.id.layout_empty_page_reload);
        layoutReload.setBackground(getResources().getDrawable(R.drawable.background_reverse_button_blue));
        FrameLayout layoutReloadText = (FrameLayout) footerView.findViewById(R.id.layout_empty_page_reload_text);
        layoutReloadText.setBackground(getResources().getDrawable(R.drawable.icon_reload_arrow));
        // titleView may be absent from the layout, so it is checked for null.
        if (titleView != null) {
            titleView.setVisibility(isReload ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * ランキングの読み込み
     */
    public void loadRankingList() {

        // ランキングデータのロード
        RankingManager rankingManager = RankingManager.getInstance();
        // The callback is registered before the request is sent so that it is in place when the
        // result arrives. Both paths remove it again, so it handles one result.
        rankingManager.callbacks.put(coordinateRankingKey,
                new ContentRepository.ResultCallback2() {

                    @Override
                    public void onComplete(Object data) {
                        // 購読をキャンセル
                        RankingManager.getInstance().callbacks.remove(coordinateRankingKey);

                        // リスナー登録時にはfragment存在してるけど、コールバックが帰ってきた時にはcurrentじゃないfragmentの場合のガード
                        if (!isCurrentFragment()) {
                            // Removal happens before this check, so the callback is cleaned up
                            // even when the result is dropped.
                            return;
                        }

                        // When this is null nothing is rebuilt, but the title, view and spinner
                        // steps below still run.
                        rankingItems = ContentRepository.getInstance().getStoreList(coordinateRankingKey);

                        if (rankingItems != null) {

                            // アダプターの生成
                            adapter = new CoordinateRankingAdapter(CoordinateRankingListFragment.this,
                                    CoordinateRankingAdapter.ListMode.COORDINATE_RANKING_LIST);

                            // 2件ずつ1行にまとめて追加する（最大25行）
                            CoordinateRankingAdapter.ItemType itemType = CoordinateRankingAdapter.ItemType.COORDINATE_RANKING_LIST;
                            adapter.items.clear();
                            int size = rankingItems.size();
                            // One RankingEntry holds a whole row. Even positions fill the
                            // left-cell fields and odd positions fill the right-cell ones, and a
                            // new entry is started after each add.
                            CoordinateRankingAdapter.RankingListViewHolder.RankingEntry pairData = new CoordinateRankingAdapter.RankingListViewHolder.RankingEntry();
                            int position = 0;
                            for (CoordinateEntry entry : rankingItems) {
                                // With five entries, positions 0 and 1 form the first row and 2
                                // and 3 the second. Position 4 is added alone by the last-element
                                // check, giving three rows.
                                if (position % 2 == 0) {
                                    // Left cell: the coordinate id opens it, with its image, the
                                    // staff member's height and up to two goods.
                                    pairData.name = entry.coordinate;
                                    pairData.imageUrl = entry.imageUrl;
                                    pairData.height = entry.height;
                                    // Only the first two goods are copied into the cell; the rest
                                    // are only counted in the note.
                                    int goodsCount = entry.goodsList.size();
                                    if (goodsCount > 0) {
                                        CoordinateEntry.CoordinateGoodsItem goods = entry.goodsList.get(0);
                                        pairData.priceLabel = goods.goods;
                                        pairData.priceText = goods.genreName;
                                        pairData.price = goods.price;
                                        pairData.discountedPrice = goods.salePrice;
                                        pairData.discountRate = goods.cutRatio;
                                    }
                                    if (goodsCount > 1) {
                                        CoordinateEntry.CoordinateGoodsItem goods = entry.goodsList.get(1);
                                        pairData.secondaryName = goods.goods;
                                        pairData.secondaryLabel = goods.genreName;
                                        pairData.secondaryPrice = goods.price;
                                        pairData.secondaryDiscounted = goods.salePrice;
                                        pairData.secondaryRate = goods.cutRatio;
                                    }
                                    if (goodsCount > 2) {
                                        // The note holds the number of goods beyond the two shown,
                                        // between two fixed characters. For example, 5 goods give
                                        // 3.
                                        pairData.note = new StringBuilder().append("\u4ed6").append(entry.goodsList.size() - 2).append("\u70b9").toString();
                                    }
                                    // rank is the zero-based position, so the top entry has rank 0
                                    // and its partner has secondRank 1.
                                    pairData.rank = position;
                                    // In an odd-sized list the last entry has no partner, so its
                                    // half-filled row is added here.
                                    if (position == size - 1) {
                                        adapter.items.add(adapter.new ListItem(itemType, pairData));
                                        pairData = new CoordinateRankingAdapter.RankingListViewHolder.RankingEntry();
                                    }
                                } else {
                                    // Right cell: the same, in the third to fifth fields.
                                    pairData.thirdName = entry.coordinate;
                                    pairData.thirdImageUrl = entry.imageUrl;
                                    pairData.thirdHeight = entry.height;
                                    int goodsCount = entry.goodsList.size();
                                    if (goodsCount > 0) {
                                        CoordinateEntry.CoordinateGoodsItem goods = entry.goodsList.get(0);
                                        pairData.fourthName = goods.goods;
                                        pairData.fourthLabel = goods.genreName;
                                        pairData.fourthPrice = goods.price;
                                        pairData.fourthDiscounted = goods.salePrice;
                                        pairData.fourthRate = goods.cutRatio;
                                    }
                                    if (goodsCount > 1) {
                                        CoordinateEntry.CoordinateGoodsItem goods = entry.goodsList.get(1);
                                        pairData.fifthName = goods.goods;
                                        pairData.fifthLabel = goods.genreName;
                                        pairData.fifthPrice = goods.price;
                                        pairData.fifthDiscounted = goods.salePrice;
                                        pairData.fifthRate = goods.cutRatio;
                                    }
                                    if (goodsCount > 2) {
                                        // Same count as the left cell: goods beyond the second,
                                        // for example 4 goods give 2.
                                        pairData.fifthNote = new StringBuilder().append("\u4ed6").append(entry.goodsList.size() - 2).append("\u70b9").toString();
                                    }
                                    pairData.secondRank = position;
                                    // Each odd position completes a row and adds it.
                                    adapter.items.add(adapter.new ListItem(itemType, pairData));
                                    pairData = new CoordinateRankingAdapter.RankingListViewHolder.RankingEntry();
                                }
                                // The loop stops once the adapter counts 25 rows of this type, so
                                // at most 50 entries are shown.
                                if (25 <= adapter.countItemsOfType(itemType)) {
                                    break;
                                }
                                position++;
                            }
                            adapter.notifyDataSetChanged();

                            // レイアウトマネージャをセット
                            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                            // A single-span vertical staggered grid stacks the paired rows one per
                            // line.
                            recyclerView.setLayoutManager(layoutManager);

                            // リサイクラービューにアダプターをセット
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                        // タイトル行が無ければ先頭に追加する
                        if (adapter != null) {
                        CoordinateRankingAdapter.ItemType titleType = CoordinateRankingAdapter.ItemType.COORDINATE_RANKING_TITLE;
                        // Integer.MAX_VALUE marks that no title row has been found yet.
                        int index = Integer.MAX_VALUE;
                        for (int i = 0; i < adapter.items.size(); i++) {
                            if (adapter.items.get(i).type == titleType) {
                                index = i;
                                break;
                            }
                        }
                        // Without a title row, one is inserted at index 0, which moves every
                        // ranking row down by one.
                        if (index == Integer.MAX_VALUE) {
                            CoordinateRankingAdapter.ListItem titleItem = adapter.new ListItem<>();
                            titleItem.type = titleType;
                            adapter.items.add(0, titleItem);
                            index = 0;
                        }
                        // The title position, whether found or just inserted, is refreshed.
                        adapter.notifyItemChanged(index);
                        }

                        // 表示
                        updateViews(false, false, false);

                        // アイコンスピナーの解除
                        swipeRefreshLayout.setRefreshing(false);

                        // The spinner is stopped and swipe re-enabled on success here, and the
                        // same is done on error.
                        swipeRefreshLayout.setEnabled(true);
                    }

                    @Override
                    public void onError() {
                        // 購読をキャンセル
                        RankingManager.getInstance().callbacks.remove(coordinateRankingKey);

                        // リスナー登録時にはfragment存在してるけど、コールバックが帰ってきた時にはcurrentじゃないfragmentの場合のガード
                        if (!isCurrentFragment()) {
                            // Once the fragment is not current, the error view is not shown
                            // either.
                            return;
                        }

                        // 表示
                        updateViews(false, false, true);

                        // アイコンスピナーの解除
                        swipeRefreshLayout.setRefreshing(false);

                        swipeRefreshLayout.setEnabled(true);
                    }
                });

        // 性別ごとのリクエストの生成
        RequestRankingList requestCoordinate;
        // The two requests differ only in their second argument.
        if (isMen) {
            requestCoordinate = new RequestRankingList(
                    "1", "1010", "00", "", "");
        } else {
            requestCoordinate = new RequestRankingList(
                    "1", "1020", "00", "", "");
        }

        // The request goes through the application's shared request queue and carries the same key
        // the callback was registered under.
        rankingManager.requestRanking(((RenteNorApplication) getNanoActivity().getApplication()).getRequestQueue(),
                coordinateRankingKey, requestCoordinate);

        // Until a callback arrives, the empty view and the title are shown and the footer is
        // hidden.
        updateViews(true, true, false);
    }
}
