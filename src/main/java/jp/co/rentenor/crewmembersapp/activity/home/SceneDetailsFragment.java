/*
 * Shows one scene's goods in a two-column staggered grid and keeps each item's soldOut flag in
 * step with the GoodsFavoriteManager cache. onCreateView reads the scene id and registers a
 * favorites callback. It then wires goods-click and item listeners into the SceneAdapter's
 * bindings, which are keyed by ItemType. Last, it registers a SceneDetailsListener with
 * ContentRepository under that id and requests the scene details. markOwnedItems rewrites the
 * soldOut flag of every item in sceneData; it runs after each favorites change and on every
 * resume, each time followed by adapter.refreshGoodsItems. applyViewState toggles the content,
 * loading and error views, so it needs the views that onCreateView finds.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.cart.listeners.SceneDetailsListener;
import app.data.AnalyticsTracker;
import app.data.ContentRepository;
import app.data.GoodsFavoriteManager;
import app.data.KarteManager;
import app.home.adapter.SceneAdapter;
import app.net.callback.StorageCallback;
import app.page.DetailBlock;
import app.page.GoodsItem;
import app.page.PageLayout;
import app.util.ApiException2;

import java.util.List;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.data.goods.RequestIssueDetails;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

import n.a.a;

public class SceneDetailsFragment extends RenteNorFragment implements View.OnClickListener, StorageCallback {
    public static final String TAG = SceneDetailsFragment.class.getSimpleName();
    /**
     * Read from the BUNDLE_SCENE_ID argument in onCreateView; it is both the key for the
     * repository listener and the id sent in the detail request.
     */
    public String sceneId;
    public Context context;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public View contentView;
    public View loadingView;
    public View errorView;
    /**
     * Scene whose goods markOwnedItems marks; markOwnedItems does nothing while this is null.
     */
    public PageLayout sceneData = null;
    public RecyclerView recyclerView;
    public SceneAdapter adapter;
    /**
     * Held so that the same instance can later be removed from GoodsFavoriteManager's
     * queryCallbacks, in onCreateView and in onDetach.
     */
    public GoodsFavoriteManager.QueryCallback dataListener;

    /*
    状態管理
     */
    public final void applyViewState(boolean isShow, boolean isShowProgress, boolean isConnectFailed) {
        // contentView and errorView are used without null checks, so this must run only after
        // onCreateView has assigned them; loadingView alone may be null.
        a.a("isShow=" + isShow + " isShowProgress="
                + isShowProgress + " isConnectFailed=" + isConnectFailed);
        /**
         * 表示・非表示の切替
         */
        // コンテンツ領域
        contentView.setVisibility(isShow ? View.VISIBLE : View.GONE);

        // エラー
        LinearLayout errorContainerLayout = errorView.findViewById(R.id.ll_container);
        // The error box is restyled on every call (black fill, white message text, translucent
        // padding) before its visibility is chosen below.
        errorContainerLayout.setBackground(getResources().getDrawable(R.drawable.shape_box_black_fill_square));
        TextView errorMessageTextView = errorView.findViewById(R.id.tv_error_message);
        errorMessageTextView.setTextColor(Color.WHITE);
        FrameLayout errorPadding = errorView.findViewById(R.id.fl_padding);
        errorPadding.setBackgroundColor(getResources().getColor(R.color.bg_shape_box_black_trans_50_round));

        // エラー
        errorView.setVisibility(isConnectFailed ? View.VISIBLE : View.GONE);

        // プログレス
        if (isShowProgress) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    // 外部から表示状態を切り替えるための入口
    public static void applyViewStateFor(SceneDetailsFragment fragment, boolean isShow, boolean isShowProgress, boolean isConnectFailed) {
        // Static entry point that forwards to the instance method, for callers that hold only a
        // fragment reference.
        fragment.applyViewState(isShow, isShowProgress, isConnectFailed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 画面引数の取得
        sceneId = getArguments().getString("BUNDLE_SCENE_ID");

        this.context = getActivity();
        getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // グッズの所持状態を蓄積しているデータに問い合わせるリスナーを生成
        if (dataListener != null) {
            // Drops the callback left by an earlier onCreateView on this instance, so a recreated
            // view does not end up with two registrations that each refresh the adapter.
            GoodsFavoriteManager.getInstance().queryCallbacks.remove(dataListener);
        }
        dataListener = new GoodsFavoriteManager.QueryCallback() {
            @Override
            public void onFavoriteChanged(boolean success, String resultMessage) {
                // シーン画面に表示中グッズの所有アイコン表示を、グッズの所持状態（&表示状態）に応じて更新する
                markOwnedItems(sceneData);
                // Runs after markOwnedItems so the adapter redraws cells with the updated soldOut
                // flags; success and resultMessage are not consulted, so every change notice
                // triggers a refresh.
                adapter.refreshGoodsItems();
            }
        };
        // リスナーをデータに登録
        GoodsFavoriteManager.getInstance().queryCallbacks.add(dataListener);

        // シーンアダプターの生成
        adapter = new SceneAdapter(this);

        // グッズクリック時処理の定義
        SceneAdapter.GoodsClickListener goodsClickListener = new SceneAdapter.GoodsClickListener() {
            public void onGoodsClick(String goodsId) {
                // Taps are dropped when this is not the current fragment or while buttonClickLocked is
                // set. lockButtonClick runs before navigating to product details.
                if (!isCurrentFragment()) {
                    return;
                }
                if (buttonClickLocked) {
                    return;
                }
                lockButtonClick();
                showProductDetails(goodsId);
            }
        };
        // レイアウトパターン(グリッド or リスト)と関連付けて登録
        SceneAdapter.ItemType gridLayout = SceneAdapter.ItemType.GOODS;
        SceneAdapter.GoodsViewHolder.GoodsBinding goodsBinding;
        // Reuses the binding already stored for GOODS if there is one, otherwise creates and
        // stores it; the list binding below follows the same get-or-create rule.
        if (adapter.bindings.containsKey(gridLayout)) {
            goodsBinding = (SceneAdapter.GoodsViewHolder.GoodsBinding) adapter.bindings.get(gridLayout);
        } else {
            goodsBinding = new SceneAdapter.GoodsViewHolder.GoodsBinding();
            adapter.bindings.put(gridLayout, goodsBinding);
        }

        SceneAdapter.ItemType listLayout = SceneAdapter.ItemType.GOODS_LIST;
        SceneAdapter.GoodsListViewHolder.GoodsListBinding goodsListBinding;
        if (adapter.bindings.containsKey(listLayout)) {
            goodsListBinding = (SceneAdapter.GoodsListViewHolder.GoodsListBinding) adapter.bindings.get(listLayout);
        } else {
            goodsListBinding = new SceneAdapter.GoodsListViewHolder.GoodsListBinding();
            adapter.bindings.put(listLayout, goodsListBinding);
        }

        // One listener serves both grid (GOODS) and list (GOODS_LIST) cells, so a goods tap
        // behaves the same in either layout.
        goodsBinding.clickListener = goodsClickListener;
        goodsListBinding.clickListener = goodsClickListener;

        // グッズ操作時処理の定義
        SceneAdapter.GoodsItemListener itemListener = new SceneAdapter.GoodsItemListener() {
            @Override
            public void onItemClick(String obj) {
                if (!isCurrentFragment()) {
                    return;
                } else if (buttonClickLocked) {
                    return;
                }

                lockButtonClick();

                // After the same current-fragment and lock checks as a goods tap, the item's
                // string is posted to the handler as a Message with what 301 and the string as
                // obj.
                Message msg = Message.obtain();
                msg.what = 301;
                msg.obj = obj;
                sendToHandler(msg);
            }
        };
        // レイアウトパターン(グリッド or リスト)と関連付けて登録
        SceneAdapter.ItemType gridLayout2 = SceneAdapter.ItemType.GOODS;
        SceneAdapter.GoodsViewHolder.GoodsBinding goodsBinding2;
        // The first lookup already stored both bindings, so this one finds those same instances
        // and only their itemListener field is added.
        if (adapter.bindings.containsKey(gridLayout2)) {
            goodsBinding2 = (SceneAdapter.GoodsViewHolder.GoodsBinding) adapter.bindings.get(gridLayout2);
        } else {
            goodsBinding2 = new SceneAdapter.GoodsViewHolder.GoodsBinding();
            adapter.bindings.put(gridLayout2, goodsBinding2);
        }

        SceneAdapter.ItemType listLayout2 = SceneAdapter.ItemType.GOODS_LIST;
        SceneAdapter.GoodsListViewHolder.GoodsListBinding goodsListBinding2;
        if (adapter.bindings.containsKey(listLayout2)) {
            goodsListBinding2 = (SceneAdapter.GoodsListViewHolder.GoodsListBinding) adapter.bindings.get(listLayout2);
        } else {
            goodsListBinding2 = new SceneAdapter.GoodsListViewHolder.GoodsListBinding();
            adapter.bindings.put(listLayout2, goodsListBinding2);
        }

        goodsBinding2.itemListener = itemListener;
        goodsListBinding2.itemListener = itemListener;

        // おすすめシーン操作時処理の定義
        SceneAdapter.RecommendItemListener recommendItemListener = new SceneAdapter.RecommendItemListener() {
        };
        // レイアウトと関連付けて登録
        SceneAdapter.ItemType recommendLayout = SceneAdapter.ItemType.RECOMMEND;
        SceneAdapter.RecommendViewHolder.RecommendBinding recommendBinding;
        if (adapter.bindings.containsKey(recommendLayout)) {
            recommendBinding = (SceneAdapter.RecommendViewHolder.RecommendBinding) adapter.bindings.get(recommendLayout);
        } else {
            recommendBinding = new SceneAdapter.RecommendViewHolder.RecommendBinding();
            adapter.bindings.put(recommendLayout, recommendBinding);
        }
        // The recommend listener overrides nothing and is attached as is.
        recommendBinding.listener = recommendItemListener;

        // シーンアイテムを表示するレイアウトを生成
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // シーンアダプターを変動表示レイアウトに設定
        recyclerView.setAdapter(adapter);
        // A null item animator turns off RecyclerView's add, remove and change animations for the
        // refreshes that markOwnedItems triggers.
        recyclerView.setItemAnimator(null);

        contentView = rootView.findViewById(R.id.rl_content);

        // エラーView取得
        errorView = rootView.findViewById(R.id.ll_error);
        LinearLayout reload = (LinearLayout) errorView.findViewById(R.id.ll_container);
        // The error box is the tap target on the error view; its clicks go to onClick.
        reload.setOnClickListener(this);

        loadingView = rootView.findViewById(R.id.ll_loading);
        ContentRepository repository = ContentRepository.getInstance();

        // シーン詳細を取得し表示を更新する処理を実装したリスナーを登録
        SceneDetailsListener listener = new SceneDetailsListener(this, repository);
        // The listener is registered for this sceneId before the request is sent just below.
        repository.setIssueDetailListener(sceneId, listener);

        // シーン詳細を取得して、完了時のコールバックをトリガ
        RequestIssueDetails request = new RequestIssueDetails(sceneId, RequestIssueDetails.IssueType.SCENE);
        RenteNorApplication application = (RenteNorApplication) getNanoActivity().getApplication();
        // The detail request goes out on the application's shared request queue.
        repository.requestIssueDetails(application.getRequestQueue(), request);

        // 初期表示時のコンテンツ構成：コンテンツとローディングアイコンを表示
        applyViewState(true, true, false);

        return rootView;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_scene_details;
    }

    /**
     * reload and setPanelVisible do the same three things: set the SCENE_DETAILS toolbar state,
     * send the VIEW_SCENE event and track scene_view. setPanelVisible does not look at isVisible.
     */
    @Override
    public void reload() {
        // ステートに従ってヘッダーの表示状態を変更
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.SCENE_DETAILS,
                false, true);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SCENE, null, null);

        AnalyticsTracker.instance.track("scene_view", null);
    }

    @Override
    public void setPanelVisible(boolean isVisible) {
        // ステートに従ってヘッダーの表示状態を変更
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.SCENE_DETAILS,
                false, true);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_SCENE, null, null);

        AnalyticsTracker.instance.track("scene_view", null);
    }

    @Override
    public void loadPage(String url, String title) {}

    @Override
    public void handleItem(Object item) {}

    @Override
    public void handlePair(Object item, Object other) {}

    @Override
    public void onAction() {}

    @Override
    public void notifyResult(String s, ApiException2 e) {}

    @Override
    public void handleMessage(String s) {}

    @Override
    public void handleValue(String s, Object o) {}

    @Override
    public void notifyValue(String s, Object d) {}

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // 表示中のグッズの所持状態を照会・Viewを更新する
        markOwnedItems(sceneData);
        // Re-marks and refreshes on every resume; adapter is created in onCreateView, which runs
        // before the fragment resumes.
        adapter.refreshGoodsItems();
    }

    @Override
    public void onDetach() {
        // グッズの所持状態を蓄積しているデータでリスナーを登録解除
        GoodsFavoriteManager.getInstance().queryCallbacks.remove(dataListener);

        // Removing the callback here means later favorites changes no longer reach this fragment
        // or its adapter.
        super.onDetach();
    }

    /**
     * 所持状態に従って、所有アイコンの表示状態を指定する
     */
    public final void markOwnedItems(PageLayout scene) {
        // A null scene is skipped; blocks and each block's goodsList are iterated without checks,
        // so they must be non-null.
        if (scene != null) {
            GoodsFavoriteManager dataStore = GoodsFavoriteManager.getInstance();
            List<DetailBlock> blocks = scene.blocks;

            for (DetailBlock block : blocks) {
                List<GoodsItem> items = block.goodsList;
                for (GoodsItem item : items) {
                    // Overwrites soldOut both ways: an item whose goods findCachedGoods returns
                    // becomes true, any other becomes false. Example: a block with goods A and B
                    // where only A is cached ends with A true and B false.
                    item.soldOut = dataStore.findCachedGoods(item.goods) != null ? true : false;
                }
            }
        }
    }
}
