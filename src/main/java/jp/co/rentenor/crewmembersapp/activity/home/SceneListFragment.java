/*
 * Shows the scene banner list in a single-column vertical list, with pull-to-refresh and a
 * tap-to-retry error box. loadBanner registers a ResultCallback2 with IssueListLoader under
 * scene_banner_key, asks the loader for the scene list and shows the progress view. On completion
 * the callback unregisters itself, reads the PromotionResponse stored under the same key in
 * ContentRepository and passes it to bindBannerList, which installs a new SceneListAdapter. Swipe
 * refresh, the retry tap and onCreateView all go through loadBanner, and callbacks that arrive
 * after the fragment stops being current return before touching any view.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.content.Context;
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

import app.data.AnalyticsTracker;
import app.data.ContentRepository;
import app.data.IssueListLoader;
import app.data.KarteManager;
import app.home.adapter.SceneListAdapter;
import app.coordinate.model.PromotionResponse;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueList;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class SceneListFragment extends RenteNorFragment implements View.OnClickListener {
    public static final String TAG = SceneListFragment.class.getSimpleName();
    public Context context;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Each pull reloads the whole list through loadBanner; the callbacks inside loadBanner stop
     * the spinner again.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadBanner();
        }
    };
    public RecyclerView recyclerView;
    public SceneListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public View contentView;
    public View progressView;
    public View errorView;

    /*
    状態管理
     */
    public final void applyViewState(boolean isShow, boolean isShowProgress, boolean isConnectFailed) {
        /**
         * 表示・非表示の切替
         */
        // コンテンツ領域
        contentView.setVisibility(isShow ? View.VISIBLE : View.GONE);

        // エラー
        errorView.setVisibility(isConnectFailed ? View.VISIBLE : View.GONE);
        // The error view is restyled on every call (gradient box, bordered padding). contentView
        // and errorView must already be set, while progressView is null-checked.
        errorView.setBackground(getResources().getDrawable(R.color.bg_cart_detail_item_only));
        LinearLayout errorContainerLayout = errorView.findViewById(R.id.ll_container);
        errorContainerLayout.setBackground(getResources().getDrawable(R.drawable.shape_box_gradient_tiffany_square));
        FrameLayout errorPadding = errorView.findViewById(R.id.fl_padding);
        errorPadding.setBackground(getResources().getDrawable(R.drawable.padding_box_fff_square_border_gray));

        // プログレス
        if (isShowProgress) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    // メインの画面構築ロジックここから
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.context = getActivity();
        this.getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // リフレッシュ設定
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // refreshListener is a field initializer, so it already exists when it is attached here.
        refreshLayout.setOnRefreshListener(refreshListener);
        // スワイプアニメーションの色を変更
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_color_set));
        // リフレッシュ可能設定
        refreshLayout.setEnabled(true);

        // rv_layout gets its layout manager and adapter only later, when bindBannerList succeeds.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        contentView = rootView.findViewById(R.id.rl_content);
        progressView = rootView.findViewById(R.id.ll_loading);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // エラーView取得
        errorView = (View) rootView.findViewById(R.id.ll_error);
        LinearLayout reload = (LinearLayout) errorView.findViewById(R.id.ll_container);
        // Taps on the error box arrive in onClick, which retries the load.
        reload.setOnClickListener(this);

        // シーンリストを読み込み
        loadBanner();

        return rootView;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_scene_list;
    }

    @Override
    public void onAction() {

    }

    /**
     * reload and setPanelVisible both set the SCENE_LIST toolbar state, send VIEW_SCENE_LIST and
     * track scene_list_view; setPanelVisible does not look at isVisible.
     */
    @Override
    public void reload() {
        // ステートに従ってヘッダーの表示状態を変更
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.SCENE_LIST,
                false, true);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SCENE_LIST, null, null);

        AnalyticsTracker.instance.track("scene_list_view", null);
    }

    @Override
    public void setPanelVisible(boolean isVisible) {
        // ステートに従ってヘッダーの表示状態を変更
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.SCENE_LIST,
                false, true);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SCENE_LIST, null, null);

        AnalyticsTracker.instance.track("scene_list_view", null);
    }

    @Override
    public void loadPage(String url, String title) {

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while another fragment is current.
        if (!isCurrentFragment()) {
            return;
        }

        switch (v.getId()) {
            // Only the error container is handled. The current-fragment and buttonClickLocked checks
            // keep a retry from starting twice.
            case R.id.ll_container: {
                if (buttonClickLocked) {
                    return;
                }
                lockButtonClick();
                loadBanner();
                break;
            }
        }
    }

    /**
     * Returns false and changes nothing when model is null. Otherwise it replaces the fragment's
     * adapter with a new SCENE_LIST adapter holding model.promotions, sets a one-column vertical
     * staggered layout and returns true.
     */
    public static boolean bindBannerList(SceneListFragment fragment, PromotionResponse model) {
        boolean result = false;
        if (model != null) {
            // シーンリスト アダプタを変動表示レイアウトに設定
            fragment.adapter = new SceneListAdapter(fragment, SceneListAdapter.SceneListMode.SCENE_LIST);
            fragment.adapter.setScenes(model.promotions);
            int row = 1;
			int dir = StaggeredGridLayoutManager.VERTICAL;
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(row, dir);
            fragment.recyclerView.setLayoutManager(layoutManager);
            fragment.recyclerView.setAdapter(fragment.adapter);
            // notifyDataSetChanged on the newly attached adapter makes the list draw the new
            // scenes.
            fragment.adapter.notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    public void loadBanner() {

        // バナー読み込み完了時やエラー時のリスナーを定義
        ContentRepository.ResultCallback2 bannerCallback =
                new ContentRepository.ResultCallback2() {
                    @Override
                    public void onError() {
                        // リスナーを登録解除
                        IssueListLoader.getInstance().listeners.remove("scene_banner_key");

                        // タブが切り替わっていたら、何もしない
                        if (!isCurrentFragment()) {
                            // When the tab has changed, the view state and the refresh spinner are
                            // left as they are.
                            return;
                        }

                        // A failed load hides the content and progress and shows the error box.
                        applyViewStateFor(SceneListFragment.this, false, false, true);

                        // リフレッシュを終了し、リフレッシュ可能状態にする。
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(true);
                    }

                    @Override
                    public void onComplete(Object o) {

                        // リスナーを登録解除
                        IssueListLoader.getInstance().listeners.remove("scene_banner_key");

                        // タブが切り替わっていたら、何もしない
                        if (!isCurrentFragment()) {
                            return;
                        }

                        // レスポンスをデータリポジトリから取り出し
                        PromotionResponse response = ContentRepository.getInstance().issueLists.get("scene_banner_key");
                        // A null response from the repository makes bindBannerList return false,
                        // so the error box is shown in place of the list.
                        boolean isParsed = bindBannerList(SceneListFragment.this, response);

                        // ビューの状態を指定
                        if (isParsed) {
                            applyViewState(false, false, false);
                        } else {
                            applyViewState(false, false, true);
                        }

                        // リフレッシュを終了し、リフレッシュ可能状態にする。
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(true);
                    }
                };

        // ローダーに対してリスナーを登録
        IssueListLoader bannerLoader = IssueListLoader.getInstance();
        // The callback is stored before loadIssues is called, under the same key the loader is
        // given and the callbacks remove when they fire.
        bannerLoader.listeners.put("scene_banner_key", bannerCallback);

        // リクエストオブジェクトを生成し ローダーへ渡してリクエスト
        RequestIssueList appBannerRequest = new RequestIssueList(RequestIssueList.ListType.SCENE, null);
        appBannerRequest.checked = false;
        RenteNorApplication nanoApplication = (RenteNorApplication)getNanoActivity().getApplication();
        // The request goes out on the application's shared request queue with the scene_banner_key
        // key, and the progress view is shown right after.
        bannerLoader.loadIssues(nanoApplication.getRequestQueue(), "scene_banner_key", appBannerRequest);

        // ビューの状態を指定
        applyViewState(true, true, false);
    }

    /**
     * Static forwarder to applyViewState, used from the anonymous callback's onError.
     */
    public static void applyViewStateFor(SceneListFragment fragment, boolean isShow, boolean isShowProgress, boolean isConnectFailed) {
        fragment.applyViewState(isShow, isShowProgress, isConnectFailed);
    }
}
