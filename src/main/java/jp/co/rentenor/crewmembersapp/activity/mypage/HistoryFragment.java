/*
 * Shows the purchase history by moving the activity's shared HistoryListLayout into this screen
 * and rebinding it to this fragment on each view creation. Pull-to-refresh resets the list's
 * paging flags and the sales feed caches, then reloads. While a refresh runs, upListener is
 * non-null and blocks further pulls, and HistoryUpListener.onReset clears it. historyListener
 * sizes rows, the footer and the list padding from dimensions read in onCreate, and turns pulling
 * on or off as content and state change. onDestroy empties the container and releases the list.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.store.request.SalesHistoryFeed;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.HistoryListLayout;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * 購入履歴Fragment
 */
public class HistoryFragment extends RenteNorFragment implements View.OnClickListener{

    /**
     * Simple class name.
     */
    public static final String TAG = HistoryFragment.class.getSimpleName();

    /**
     * Pixel size of spacing_grid; for example, 4 px gives a 80 px top padding on the first row and
     * 64 px side and bottom list padding.
     */
    public int gridSpacing;
    //グリッドアイテムの高さ
    public int itemHeight;
    //リストが空の時の高さ
    public int emptyHeight;

    /**
     * Shared list from the activity; taken on the first onCreateView and set to null in onDestroy.
     */
    public HistoryListLayout historyList;

    //プルリフレッシュ
    public SwipeRefreshLayout refreshLayout;

    /**
     * Applies the toolbar state and records the purchase-history screen view.
     */
    @Override
    public void setPanelVisible(boolean hideSplash) {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);

        //KARTEイベントを送信
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_BUY_HISTORY, null, null);
        //Analyticsのタグを送信
        AnalyticsTracker.instance.track("mypage_buy_history_view", null);
    }

    /**
     * rootView is used right after the super call, so the base class must have prepared it by
     * then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup historyContainer = (ViewGroup)rootView.findViewById(R.id.content_layout);

        // Only the first view creation moves the list in and configures pull-to-refresh.
        if(historyList == null){
            historyList = getNanoActivity().historyList;

            // A view can have only one parent, so addView would throw an IllegalStateException if
            // the list were still attached elsewhere.
            if(historyList.getParent()!=null){
                ((ViewGroup)historyList.getParent()).removeView(historyList);
            }

            historyContainer.addView(historyList);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            refreshLayout.setOnRefreshListener(refreshListener);
            refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.md_colors));
        }

        //履歴リストのアップデート
        //リスナーを更新
        historyList.setFramgment(this);
        // Rebinding happens on every view creation so the list reports to this fragment's listener
        // and refresh layout.
        historyList.setListener(historyListener);
        //レイアウトの反映
        historyList.setupHistoryView(HistoryListLayout.ViewMode.ALL);

        //ボタンイベントの設定
        rootView.findViewById(R.id.close_button).setOnClickListener(this);

        return rootView;
    }

    /**
     * Re-applies the toolbar state and sends the same screen events as setPanelVisible.
     */
    @Override
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);

        //KARTEイベントを送信
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_BUY_HISTORY, null, null);
        //Analyticsのタグを送信
        AnalyticsTracker.instance.track("mypage_buy_history_view", null);
    }

    /**
     * インスタンスを作成する
     *
     * @return 作成したインスタンス
     */
    public static HistoryFragment newInstance() {

        // Arguments carry the tag "HistoryFragment" and animation value 1.
        HistoryFragment fragment = new HistoryFragment();

        Bundle args = new Bundle();
        args.putString("BUNDLE_ID_TAG", HistoryFragment.class.getSimpleName());
        args.putInt("BUNDLE_ID_ANIMATION",1);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_history;
    }

    /**
     * Close tap acts as a back press, but only while this fragment is current.
     */
    @Override
    public void onClick(View v) {
        if(!isCurrentFragment()) {
            return;
        }
        if(v.getId() == R.id.close_button){
            getNanoActivity().onBackPressed();
        }
    }

    /**
     * Dimensions are read here, before any view is created, so the row and footer callbacks
     * already have them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        gridSpacing = res.getDimensionPixelSize(R.dimen.spacing_grid);
        itemHeight = res.getDimensionPixelSize(R.dimen.kit_history_list_height);
        emptyHeight = res.getDimensionPixelSize(R.dimen.kit_history_empty_height);

    }
    /**
     * Removes the shared list from this fragment's container, clears its up listener and drops the
     * reference, so the next view creation takes the list again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //レイアウトの削除
        ViewGroup historyContainer = (ViewGroup)rootView.findViewById(R.id.content_layout);
        historyContainer.removeAllViews();

        //履歴リストの削除
        historyList.setOnUpListener(null);
        historyList = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Has no behavior on this screen.
     */
    @Override
    public void loadPage(String query1, String query2) {
        //ダミー
    }

    /**
     * Has no behavior on this screen.
     */
    @Override
    public void onAction() {
        //ダミー
    }

    /**
     * Receives the end of a refresh; clearing upListener lets the next pull start a new request.
     */
    public class HistoryUpListener implements HistoryListLayout.OnUpListener {

        @Override
        public void onReset() {
            historyList.setOnUpListener(null);
            upListener = null;
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Non-null only while a refresh started by refreshListener is in progress.
     */
    public HistoryUpListener upListener;

    //ロード用
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            // A second pull during a running refresh is ignored.
            if(upListener != null){
                //リクエストが実行中の場合はスキップ
                return;
            }

            //リクエスト作成
            upListener = new HistoryUpListener();

            //データを更新する
            if(historyList != null){

                // The up listener is attached before the load so the list can report the reset
                // when it finishes.
                historyList.setOnUpListener(upListener);

                //更新状態を設定して読み込み直す
                historyList.isLoading = true;
                // The list is set to loading, refresh-pending, not paging and not fully loaded,
                // then the feed caches are reset and loadData(false) runs.
                historyList.pendingRefresh = true;
                historyList.isPaging = false;
                historyList.loadedAll = false;
                SalesHistoryFeed.initCaches();
                historyList.loadData(false);

            }

        }
    };



    //履歴リストリスナー
    public HistoryListLayout.HistoryListener historyListener = new HistoryListLayout.HistoryListener() {

        // While a refresh spinner is showing, pulling stays enabled; otherwise new content turns
        // it off.
        @Override
        public void onContentUpdated() {
            if(!refreshLayout.isRefreshing()){
                refreshLayout.setEnabled(false);
            }
        }

        // Any state change, whatever newState is, re-enables pulling and stops the spinner.
        @Override
        public void onStateChanged(int newState) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
        }

        /**
         * @param position アイテムのポジション
         * @param container コンテナ
         */
        @Override
        public void onRowBound(int position, View container) {

            // コンテナのサイズを調整 先頭行
            int topSpacing = gridSpacing * 20;
            // Rows are reused by the RecyclerView, so every other position must reset its padding
            // to zero or it would keep the first row's top padding.
            if (position == 0) {
                container.setPadding(0, topSpacing, 0, 0);
            } else {
                container.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * @param container フッタービュー
         */
        @Override
        public void onFooterBound(View container) {
            // コンテナのサイズを調整
            int minHeight = (historyList.adapter.dateGroups.size() == 0 ? emptyHeight : itemHeight);

            // The footer height is emptyHeight when there are no date groups and itemHeight
            // otherwise; the existing layout params object is changed in place.
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.height = minHeight;
        }

        /**
         * @param list リスト
         */
        @Override
        public void onListAttached(RecyclerView list) {

            // Sixteen grid spacings of padding on the left, right and bottom, and none on top.
            int padding = gridSpacing * 16;
            // パディングを調整
            list.setPadding(padding, 0, padding, padding);

        }
    };

}
