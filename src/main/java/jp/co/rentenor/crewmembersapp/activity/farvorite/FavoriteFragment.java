/*
 * Shows the member's favorite goods in three tabs: all favorites, favorites at the member's own
 * shop, and favorites at a nearby shop found by location. Each tab has a ListState that holds
 * fetched items, paging offsets and request flags. requestGoods sends a batch of up to six SKUs
 * from GoodsFavoriteManager.goodsList to ContentRepository under the list's tag. When the
 * manager's refresh callbacks fire, updateAllList, updateMyShopList or refreshVicinityList reads
 * the summary stored under that tag and appends it to the list and adapter. Shop tabs keep every
 * fetched item in itemList but show only items with stock at that shop, through displayItemList.
 * When member data is missing, a request falls back to startMembersCardUpdate plus a retry
 * listener that removes itself after one callback.
 */
package jp.co.rentenor.crewmembersapp.activity.farvorite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import app.home.adapter.FavoriteListAdapter;
import app.callback.BannerHost;
import app.callback.ScreenStateListener;
import app.favorite.dialogs.FavoriteDismissListener;
import app.favorite.dialogs.LocationSettingsDialogListener;
import app.data.AnalyticsTracker;
import app.data.ContentRepository;
import app.data.GoodsFavoriteManager;
import app.data.KarteManager;
import app.data.ShopCache;
import app.data.StoreHolder;
import app.location.LocationUpdater;
import ui.item.ListState;
import app.coordinate.model.ItemOption;
import app.coordinate.model.MemberTier;
import app.coordinate.model.SkuDetail;
import app.coordinate.model.StoreStockResponse;
import app.member.MemberInfo;
import app.shop.ShopInfo;
import app.store.request.GoodsSkuListRequest;
import app.util.CommonUtils;
import app.util.PermissionRequester;
import app.util.NetUtilKt;

import java.util.ArrayList;
import java.util.List;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BaseChildRootFragment;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * Fragment for the favorites screen: owns the three tab lists and their adapters, reacts to
 * favorites being queried, inserted or deleted, and drives the nearby-shop search and the
 * location-settings dialog.
 */
public class FavoriteFragment extends BaseChildRootFragment implements View.OnClickListener, ScreenStateListener, BannerHost {
    public static final String TAG = FavoriteFragment.class.getSimpleName();

    /**
     * Each constant keeps three view ids and, once bindTabViews has run, the matching views. Enum
     * constants are single shared objects, so the views belong to whichever fragment bound them
     * last.
     */
    public enum ShopTab {
        ALL(R.id.favoriteMenuContainerAll, R.id.favoriteMenuTitleAll, R.id.favoriteMenuIconAll),
        FAVORITE(R.id.favoriteMenuContainerFavorite, R.id.favoriteMenuTitleFavorite, R.id.favoriteMenuIconFavorite),
        VICINITY(R.id.favoriteMenuContainerVicinity, R.id.favoriteMenuTitleVicinity, R.id.favoriteMenuIconVicinity);

        public int containerId;
        public int titleId;
        public int indicatorId;
        public View containerView;
        public View titleView;
        public View indicatorView;

        ShopTab(int containerId, int titleId, int indicatorId) {
            this.containerId = containerId;
            this.titleId = titleId;
            this.indicatorId = indicatorId;
        }

        /**
         * Requires bindTabViews first, because the view fields are null until then; the same
         * applies to setTabActivated.
         */
        public void setTabEnabled(boolean isEnabled) {
            containerView.setEnabled(isEnabled);
            titleView.setEnabled(isEnabled);
            indicatorView.setEnabled(isEnabled);
        }

        public void setTabActivated(boolean isActivated) {
            containerView.setActivated(isActivated);
            titleView.setActivated(isActivated);
            indicatorView.setActivated(isActivated);
        }

        /**
         * Looks the three ids up under the given root and keeps the results on the constant.
         */
        public void bindTabViews(View view) {
            containerView = view.findViewById(this.containerId);
            titleView = view.findViewById(this.titleId);
            indicatorView = view.findViewById(this.indicatorId);
        }
    }

    /**
     * Dialog asking the user to open location settings; its content and buttons come from
     * buildConfirmDialog, using the target fragment.
     */
    public static class ConfirmDialogFragment extends DialogFragment {
        @Override
        public void setTargetFragment(Fragment fragment, int requestCode) {
            // Only a FavoriteFragment target is stored; for any other value, or null, the call is
            // ignored and no target is set.
            if ((fragment == null) || (!(fragment instanceof FavoriteFragment))) {
                String tag = TAG;
                String message = "invalid target fragment == " + fragment;
            } else {
                super.setTargetFragment(fragment, requestCode);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Arguments must be set before the dialog is created; onClick passes an empty Bundle,
            // so this lookup gets the default 0.
            getArguments().getInt("BUNDLE_POSITION");
            // buildConfirmDialog returns null when the target fragment has no activity.
            return FavoriteFragment.buildConfirmDialog((FavoriteFragment) getTargetFragment());
        }
    }

    /**
     * Added to the activity's shopSelectListeners in onResume and removed in onPause. When a shop
     * is selected, it becomes the my-shop, the my-shop list is cleared and a first batch is
     * requested for it.
     */
    public class NearbyShopListener implements RenteNorActivity.ShopSelectListener {
        @Override
        public void onShopSelected(ShopInfo shopInfo) {
            String shopLog = "NearbyShop=" + shopInfo;
            // Sets favoriteShopCode before the request below reads it; if the name or code is
            // empty, the tab is disabled and the previous code stays.
            updateFavoriteShop(shopInfo.shopName, shopInfo.shopCode);
            // リストの条件をセット
            resetListState(myShopListState);
            // 商品取得
            boolean isRequest = requestGoods(myShopListState, favoriteShopCode);
            // The footer follows whether a request is running; the branch below sets it again
            // together with the header.
            setFooterVisible(myShopListState, isRequest);
            if (isRequest) {
                // もっと読込のフッター表示
                setFooterVisible(myShopListState, true);
                // While a request runs, the empty-state header is hidden; when nothing was
                // requested, the header is shown instead.
                setListVisible(myShopListState, false);
            } else {
                // もっと読込のフッター非表示
                setFooterVisible(myShopListState, false);
                setListVisible(myShopListState, true);
            }
        }
    }

    /**
     * Set to the host activity in onCreateView; loadBackgroundImage reads dimensions through it.
     */
    public Context context;
    public View contentView;
    public View loadingView;
    public ImageView backgroundImage;
    /** Glide target of the header background load; cleared before a new load and on release. */
    public DrawableImageViewTarget imageTarget;
    /**
     * Future from Glide's submit in loadBackgroundImage; it is cleared together with imageTarget.
     */
    private FutureTarget<Drawable> sizeTarget;
    /**
     * Read from the BUNDLE_NOT_LOGIN argument. When true, none of the list views, adapters or data
     * listeners are created.
     */
    public boolean notLoggedIn = false;

    /**
     * onResume refreshes the vicinity list only when this is true and location is permitted and
     * on; it is then reset to false.
     */
    public boolean resumeRefresh = false;
    /**
     * Tab currently shown. It decides container visibility, which analytics event is sent, and
     * whether refreshVicinity runs.
     */
    public ShopTab currentType = ShopTab.ALL;
    /**
     * Taken from the member data's street field. It is the shop code for the my-shop list and the
     * first shop tag in insert requests.
     */
    public String favoriteShopCode;
    public String favoriteShopName;
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * One state per tab; the tag given at construction is both the request key and the key of the
     * cached summary in ContentRepository.
     */
    public ListState allListState;
    public ListState myShopListState;
    public ListState vicinityListState;

    public ViewGroup allContainer;
    public ViewGroup favoriteContainer;
    public ViewGroup vicinityContainer;

    public RecyclerView allRecyclerView;
    public RecyclerView myShopRecyclerView;
    public RecyclerView vicinityRecyclerView;

    /**
     * The all adapter works over itemList; the two shop adapters work over displayItemList, so
     * only goods in stock at the shop are listed.
     */
    public FavoriteListAdapter allAdapter;
    public FavoriteListAdapter myShopAdapter;
    public FavoriteListAdapter vicinityAdapter;

    // 取得した店舗
    public ShopInfo nearbyShop;
    // リトライリスナー（近隣店舗）
    public RenteNorActivity.MembersUpdateListener vicinityRetryListener = new RenteNorActivity.MembersUpdateListener() {
        @Override
        public void onMembersUpdateFailed() {
            // On failure the empty-state header is shown and the loading footer hidden, so the tab
            // does not keep spinning.
            setListVisible(vicinityListState, true);
            setFooterVisible(vicinityListState, false);
            getNanoActivity().membersUpdateListeners.remove(vicinityRetryListener);
        }

        @Override
        public void onMembersUpdated() {
            if (vicinityAdapter != null) {
                // The adapter is notified before the lists are cleared, because
                // removeItemsFromAdapter reads the current list size.
                removeItemsFromAdapter(vicinityListState.displayItemList, vicinityAdapter);
                vicinityListState.itemList.clear();
                vicinityListState.displayItemList.clear();
            }
            // Clearing nearbyShop makes the next results come from the new search, delivered
            // through vicinityShopListener.
            nearbyShop = null;
            getNanoActivity().setVicinityShopListener(vicinityShopListener);
            getNanoActivity().searchNearbyShop();
            setFooterVisible(vicinityListState, true);
            getNanoActivity().membersUpdateListeners.remove(vicinityRetryListener);
        }
    };
    // リトライリスナー（すべて）
    public RenteNorActivity.MembersUpdateListener allRetryListener = new RenteNorActivity.MembersUpdateListener() {
        @Override
        public void onMembersUpdateFailed() {
            getNanoActivity().membersUpdateListeners.remove(allRetryListener);
        }

        @Override
        public void onMembersUpdated() {
            // An empty shop code makes requestGoods send the batch without a shop tag.
            boolean isRequest = requestGoods(allListState, "");
            setFooterVisible(allListState, isRequest);
            if (isRequest) setListVisible(allListState, false);
            getNanoActivity().membersUpdateListeners.remove(allRetryListener);
        }
    };
    // リトライリスナー（マイ店舗）
    public RenteNorActivity.MembersUpdateListener myShopRetryListener = new RenteNorActivity.MembersUpdateListener() {
        @Override
        public void onMembersUpdateFailed() {
            getNanoActivity().membersUpdateListeners.remove(myShopRetryListener);
        }

        @Override
        public void onMembersUpdated() {
            // Loads the shop code from the new member data before it is used as the request's
            // shop.
            restoreFavoriteShop();
            resetListState(myShopListState);
            boolean isRequest = requestGoods(myShopListState, favoriteShopCode);
            setFooterVisible(myShopListState, isRequest);
            if (isRequest) {
                setFooterVisible(myShopListState, true);
                setListVisible(myShopListState, false);
            } else {
                setFooterVisible(myShopListState, false);
                setListVisible(myShopListState, true);
            }
            // Removed once the update is handled, whether or not a request was started.
            getNanoActivity().membersUpdateListeners.remove(myShopRetryListener);
        }
    };

    // 取得リスナー（すべて）
    public GoodsFavoriteManager.RefreshCallback allDataListener;
    // 取得リスナー（マイ店舗）
    public GoodsFavoriteManager.RefreshCallback myShopDataListener;
    // 取得リスナー（近隣店舗）
    public GoodsFavoriteManager.RefreshCallback vicinityDataListener;
    // ほしい物更新リスナー
    public GoodsFavoriteManager.QueryCallback updateListener;
    // ほしい物追加リスナー
    public ContentRepository.ResultCallback2 insertListener = new ContentRepository.ResultCallback2() {
        @Override
        public void onError() {
        }

        @Override
        public void onComplete(Object object) {
            new StringBuilder("insert mFavoriteShopCode=").append(favoriteShopCode)
                    .append(" mNearbyShop=").append(nearbyShop).toString();
            // Only a StoreStockResponse with at least one entry is used; entry 0 is the inserted
            // SKU.
            if (!(object instanceof StoreStockResponse)) return;
            StoreStockResponse response = (StoreStockResponse) object;
            if (response.storeStockLists.isEmpty()) return;
            StoreStockResponse.StoreStockGoods goods = response.storeStockLists.get(0);
            // The all list always gets the item. The my-shop list gets it only when a shop code is
            // set, and the vicinity list only when a nearby shop is known.
            addFavoriteItem(FavoriteFragment.this, allListState, goods, allAdapter, "");
            if (!TextUtils.isEmpty(favoriteShopCode)) {
                addFavoriteItem(FavoriteFragment.this, myShopListState, goods, myShopAdapter, favoriteShopCode);
            }
            new StringBuilder("mNearbyShop=").append(nearbyShop).toString();
            ShopInfo shop = nearbyShop;
            if (shop != null) {
                addFavoriteItem(FavoriteFragment.this, vicinityListState, goods, vicinityAdapter, shop.shopCode);
            }
        }
    };

    // リスナー（取得リスナー）
    public GoodsFavoriteManager.ResultCallback2 resultListener;
    // 位置リスナー（近隣店舗、マイ店舗）
    public LocationUpdater.ResultCallback2 vicinityShopListener;
    // 店舗変更リスナー
    public NearbyShopListener nearbyShopChangeListener;

    public RenteNorActivity activity;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_favorite_top;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = getActivity();
        activity = getNanoActivity();
        getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // getArguments must not be null here; registerBanner supplies a Bundle with this flag.
        notLoggedIn = getArguments().getBoolean("BUNDLE_NOT_LOGIN");
        // ヘッダーの更新
        ((TextView) rootView.findViewById(R.id.toolbar_title)).setText(fragmentTitle);
        // ローディング画面のセット
        loadingView = rootView.findViewById(R.id.loadingLayout);
        loadingView.findViewById(R.id.layoutRetryButton).setOnClickListener(this);

        // Shop lists are created with true as the third argument; the all list with false.
        allListState = new ListState(ShopTab.ALL, "goods_sku_list_favorite_all", false);
        myShopListState = new ListState(ShopTab.FAVORITE, "goods_sku_list_favorite_my_shop", true);
        vicinityListState = new ListState(ShopTab.VICINITY, "goods_sku_list_favorite_vicinity_shop", true);
        // A reset gives offset 0, displayOffset 0, nextDisplayOffset 6 and empty lists.
        resetListState(allListState);
        resetListState(vicinityListState);
        resetListState(myShopListState);
        // When not logged in, only the loading view and the list states exist; the data-listener
        // fields registered after this block stay null.
        if (!notLoggedIn) {
            contentView = rootView.findViewById(R.id.favoriteScrollView);
            allContainer = rootView.findViewById(R.id.favoriteTopLayout);
            allContainer.setVisibility(View.VISIBLE);
            allRecyclerView = allContainer.findViewById(R.id.mainRecyclerView);
            allRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                    int loadPosition = computeLoadPosition(recyclerView, allAdapter);
                    // For the all list the same offset is the threshold and the fetched count.
                    // Example: offset 6, ten favorites, computed position 6 → 6 ≥ 6 and 6 < 10 →
                    // requestAllGoods fetches favorites 6 to 9.
                    if (canLoadMore(loadPosition, allListState.loading, allListState.offset, allListState.offset)) {
                        // もっと読込
                        requestAllGoods();
                    }
                }

                @Override
                public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                }
            });
            // The touch listeners pass events to onScrollTouch and return false, so the
            // RecyclerView still handles the scroll.
            allRecyclerView.setOnTouchListener(this::onAllListTouch);
            vicinityContainer = rootView.findViewById(R.id.vicinityShopTopLayout);
            vicinityRecyclerView = vicinityContainer.findViewById(R.id.mainRecyclerView);
            vicinityRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                    int loadPosition = computeLoadPosition(recyclerView, vicinityAdapter);
                    // The vicinity list compares the scroll position with the number of shown
                    // items, and the fetched count with the number of favorites.
                    if (canLoadMore(loadPosition, vicinityListState.loading, vicinityListState.displayOffset, vicinityListState.offset)) {
                        // もっと読込
                        if (vicinityListState.nextDisplayOffset <= vicinityListState.displayOffset) {
                            vicinityListState.nextDisplayOffset = vicinityListState.nextDisplayOffset + 6;
                            requestNearbyGoods();
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                }
            });
            vicinityRecyclerView.setOnTouchListener(this::onVicinityListTouch);
            favoriteContainer = rootView.findViewById(R.id.myShopTopLayout);
            myShopRecyclerView = favoriteContainer.findViewById(R.id.mainRecyclerView);
            myShopRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                    int loadPosition = computeLoadPosition(recyclerView, myShopAdapter);
                    if (canLoadMore(loadPosition, myShopListState.loading, myShopListState.displayOffset, myShopListState.offset)) {
                        // もっと読込
                        if (myShopListState.nextDisplayOffset <= myShopListState.displayOffset) {
                            myShopListState.nextDisplayOffset = myShopListState.nextDisplayOffset + 6;
                        }
                        requestMyShopGoods();
                    }
                }

                @Override
                public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                }
            });
            myShopRecyclerView.setOnTouchListener(this::onMyShopListTouch);
            // 各タブで他タブ用のセルレイアウトを非表示
            allContainer.findViewById(R.id.vicinityCellLayout).setVisibility(View.GONE);
            allContainer.findViewById(R.id.myShopCellLayout).setVisibility(View.GONE);
            vicinityContainer.findViewById(R.id.topCellLayout).setVisibility(View.GONE);
            vicinityContainer.findViewById(R.id.myShopCellLayout).setVisibility(View.GONE);
            favoriteContainer.findViewById(R.id.topCellLayout).setVisibility(View.GONE);
            favoriteContainer.findViewById(R.id.vicinityCellLayout).setVisibility(View.GONE);
            // adapterを取得
            allAdapter = setupAdapter(allListState, allRecyclerView);
            allAdapter.setItems(allListState.itemList);
            vicinityAdapter = setupAdapter(vicinityListState, vicinityRecyclerView);
            vicinityAdapter.setItems(vicinityListState.displayItemList);
            myShopAdapter = setupAdapter(myShopListState, myShopRecyclerView);
            myShopAdapter.setItems(myShopListState.displayItemList);
            // Headers and footers must be set before any setListVisible or setFooterVisible call.
            // setFooterVisible skips a null footer; setListVisible uses the header without
            // checking it.
            allListState.header = allContainer.findViewById(R.id.topCellLayout);
            myShopListState.header = favoriteContainer.findViewById(R.id.myShopCellLayout);
            vicinityListState.header = vicinityContainer.findViewById(R.id.vicinityCellLayout);
            allListState.footer = allContainer.findViewById(R.id.layoutListFooter);
            myShopListState.footer = favoriteContainer.findViewById(R.id.layoutListFooter);
            vicinityListState.footer = vicinityContainer.findViewById(R.id.layoutListFooter);
            setFooterVisible(allListState, false);
            setFooterVisible(myShopListState, false);
            setFooterVisible(vicinityListState, false);
            // すべての背景画像をセット
            backgroundImage = allListState.header.findViewById(R.id.topLayoutBackgroundImageView);
            // タブのセット
            ShopTab.ALL.bindTabViews(rootView);
            ShopTab.FAVORITE.bindTabViews(rootView);
            ShopTab.VICINITY.bindTabViews(rootView);
            // リスナー登録
            ShopTab.ALL.containerView.setOnClickListener(this);
            ShopTab.FAVORITE.containerView.setOnClickListener(this);
            ShopTab.VICINITY.containerView.setOnClickListener(this);
            // マイ店舗の変更
            restoreFavoriteShop();
            // Fills the lists from any summary already stored in ContentRepository under their
            // tags.
            updateAllList();
            updateMyShopList();
            updateTabVisibility();
            // Registered up front, so a member-data update after creation requests the all list.
            getNanoActivity().addMembersUpdateListener(allRetryListener);

            // Each data listener checks canHandleResult first; that clears requesting and, when
            // the fragment is not showing, sets loading so refreshData runs the update later.
            allDataListener = new GoodsFavoriteManager.RefreshCallback() {
                @Override
                public void onRefresh(boolean isSuccess) {
                    if (!canHandleResult(FavoriteFragment.this, allListState)) {
                        boolean isPending = allListState.loading;
                        return;
                    }
                    if (isSuccess) {
                        updateAllList();
                    }
                    boolean isRequest = allListState.requesting;
                }
            };
            myShopDataListener = new GoodsFavoriteManager.RefreshCallback() {
                @Override
                public void onRefresh(boolean isSuccess) {
                    if (!canHandleResult(FavoriteFragment.this, myShopListState)) {
                        boolean isPending = myShopListState.loading;
                        return;
                    }
                    if (isSuccess) {
                        // The shop code comes from the newly loaded member data. The tab is
                        // enabled when a name is found and is never disabled here.
                        MemberInfo membersData = StoreHolder.getStore();
                        String membersLog = "membersData=" + membersData;
                        if (membersData != null) {
                            favoriteShopCode = membersData.street;
                            favoriteShopName = ShopCache.getInstance().getShopName(favoriteShopCode);
                            if (!TextUtils.isEmpty(favoriteShopName)) {
                                ShopTab.FAVORITE.setTabEnabled(true);
                            }
                        }
                        updateMyShopList();
                    }
                    boolean isRequest = myShopListState.requesting;
                }
            };
            vicinityDataListener = new GoodsFavoriteManager.RefreshCallback() {
                @Override
                public void onRefresh(boolean isSuccess) {
                    if (!canHandleResult(FavoriteFragment.this, vicinityListState)) {
                        boolean isPending = vicinityListState.loading;
                        return;
                    }
                    if (isSuccess) {
                        refreshVicinityList();
                    }
                    boolean isRequest = vicinityListState.requesting;
                }
            };
            // A query re-requests all three lists. An insert fetches the first entry of goodsList
            // for both known shops and hands the result to insertListener.
            updateListener = new GoodsFavoriteManager.QueryCallback() {
                @Override
                public void onFavoriteChanged(boolean isSuccess, String updateType) {
                    if (TextUtils.equals(updateType, "UPDATE_TYPE_QUERY")) {
                        requestAllGoods();
                        requestMyShopGoods();
                        requestNearbyGoods();
                    } else if (TextUtils.equals(updateType, "UPDATE_TYPE_INSERT")) {
                        ArrayList<SkuDetail> skuList = GoodsFavoriteManager.getInstance().goodsList;
                        if (skuList == null || skuList.isEmpty()) return;
                        SkuDetail skuDetail = skuList.get(0);
                        // Slot 0 is the my-shop code and slot 1 the nearby shop code; null or
                        // empty slots are skipped by the loop below.
                        String[] storeStreets = new String[2];
                        storeStreets[0] = favoriteShopCode;
                        ShopInfo shop = FavoriteFragment.this.nearbyShop;
                        if (shop != null) {
                            storeStreets[1] = shop.shopCode;
                        }
                        String mFavoriteShopCode = storeStreets[0];
                        String mNearbyShopCode = storeStreets[1];
                        String mGoodsCode = skuDetail.itemCode;
                        String mSizeCode = skuDetail.sizeCode;
                        String mColorCode = skuDetail.colorCode;
                        boolean isRequestItemList = allListState.requesting;
                        boolean isRequestMyShopGoods = myShopListState.requesting;
                        boolean isRequestGoodsSkuForNearbyShop = vicinityListState.requesting;
                        // Member data may not be loaded yet; the date is then left unset.
                        MemberInfo store = StoreHolder.getStore();
                        String issueDate = store != null ? store.issueDate : null;
                        // The request body: items holds the SKU (id item code, value size, label
                        // color), tags the normalized shop codes, and level the issue date when
                        // present.
                        MemberTier tier = new MemberTier();
                        ItemOption option = new ItemOption();
                        option.id = mGoodsCode;
                        option.value = mSizeCode;
                        option.label = mColorCode;
                        tier.items.add(option);
                        for (int i = 0; i < 2; i++) {
                            if (!TextUtils.isEmpty(storeStreets[i])) {
                                String shopCodeTmp = CommonUtils.normalizeShopCode(storeStreets[i]);
                                if (!TextUtils.isEmpty(shopCodeTmp)) {
                                    tier.tags.add(shopCodeTmp);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(issueDate)) {
                            tier.level = issueDate;
                        }
                        ContentRepository contentRepository = ContentRepository.getInstance();
                        RequestQueue requestQueue = ((RenteNorApplication) getNanoActivity().getApplication()).getRequestQueue();
                        ContentRepository.ResultCallback2 callback = insertListener;
                        app.store.request.GoodsRequestManager request = contentRepository.goodsRequester;
                        request.presenter = contentRepository;
                        request.loadGoodsSkuList(requestQueue, "goods_sku_list_favorite_insert", tier, callback);
                    }
                }
            };
            // Each callback unregisters this listener from the activity only if it is still the
            // registered one, so a listener set later is not removed.
            vicinityShopListener = new LocationUpdater.ResultCallback2() {
                @Override
                public void onReady() {
                    RenteNorActivity renteNorActivity = getNanoActivity();
                    if (renteNorActivity.vicinityShopListener == vicinityShopListener) {
                        renteNorActivity.vicinityShopListener = null;
                    }
                }

                @Override
                public void onVicinityShop(ShopInfo shopInfo) {
                    String shopLog = "onVicinityShop shop=" + shopInfo;
                    nearbyShop = shopInfo;
                    // A null shop means none was found: the footer is hidden, the empty header
                    // shown, and the listener stays registered.
                    if (shopInfo != null) {
                        requestNearbyGoods();
                        RenteNorActivity renteNorActivity = getNanoActivity();
                        if (renteNorActivity.vicinityShopListener == vicinityShopListener) {
                            renteNorActivity.vicinityShopListener = null;
                        }
                    } else {
                        // もっと読込のフッター非表示
                        setFooterVisible(vicinityListState, false);
                        setListVisible(vicinityListState, true);
                    }
                }
            };
            // Runs after a favorite is deleted: the goods code is removed from each list, and each
            // list that held it updates its adapter and empty state.
            resultListener = new GoodsFavoriteManager.ResultCallback2() {
                @Override
                public void onResult(boolean isSuccess, String goodsCode) {
                    // The size is taken before removal and passed as the count to
                    // removeAdapterItems. Example: 5 items, one removed → onItemsMoved(0, 5).
                    int position = allListState.itemList.size();
                    if (allListState.removeItem(goodsCode) != -1) {
                        // Adapterの更新
                        removeAdapterItems(FavoriteFragment.this, allAdapter, position);
                        // An emptied all list is reset, so the next request starts at offset 0.
                        if (allListState.itemList.isEmpty()) {
                            resetListState(allListState);
                            setListVisible(allListState, true);
                        }
                    }
                    position = myShopListState.displayItemList.size();
                    if (myShopListState.removeItem(goodsCode) != -1) {
                        removeAdapterItems(FavoriteFragment.this, myShopAdapter, position);
                        // Shop lists check both lists: an empty display list shows the header, and
                        // a full reset happens only when itemList is empty as well.
                        if (myShopListState.displayItemList.isEmpty()) {
                            setListVisible(myShopListState, true);
                        }
                        if (myShopListState.itemList.isEmpty()) {
                            resetListState(myShopListState);
                        }
                    }
                    position = vicinityListState.displayItemList.size();
                    if (vicinityListState.removeItem(goodsCode) != -1) {
                        removeAdapterItems(FavoriteFragment.this, vicinityAdapter, position);
                        if (vicinityListState.displayItemList.isEmpty()) {
                            setListVisible(vicinityListState, true);
                        }
                        if (vicinityListState.itemList.isEmpty()) {
                            resetListState(vicinityListState);
                        }
                    }
                }
            };
            nearbyShopChangeListener = new NearbyShopListener();
            // The screen always opens on the ALL tab.
            currentType = ShopTab.ALL;
            updateTabVisibility();
        }
        // Callbacks are registered with the favorites manager on every creation, including when
        // restored from saved state.
        GoodsFavoriteManager favoriteManager = GoodsFavoriteManager.getInstance();
        favoriteManager.firstRefreshCallbacks.add(allDataListener);
        favoriteManager.secondRefreshCallbacks.add(myShopDataListener);
        favoriteManager.thirdRefreshCallbacks.add(vicinityDataListener);
        favoriteManager.queryCallbacks.add(updateListener);
        favoriteManager.resultCallbacks.add(resultListener);
        return rootView;
    }

    /**
     * Each list's touch handler forwards to onScrollTouch and lets the event continue.
     */
    private boolean onAllListTouch(View v, MotionEvent event) {
        onScrollTouch(event);
        return false;
    }

    private boolean onVicinityListTouch(View v, MotionEvent event) {
        onScrollTouch(event);
        return false;
    }

    private boolean onMyShopListTouch(View v, MotionEvent event) {
        onScrollTouch(event);
        return false;
    }

    /**
     * Always clears requesting. Returns true only when this fragment is current and resumed;
     * otherwise it sets loading, which refreshData checks to run the deferred update.
     */
    public static boolean canHandleResult(FavoriteFragment fragment, ListState listState) {
        boolean canHandle = false;
        listState.requesting = false;
        new StringBuilder("key=").append(listState.tab).append(" isRequest=false").toString();
        if (fragment.isCurrentFragment() && fragment.isResumed()) {
            canHandle = true;
        } else {
            listState.loading = true;
        }
        return canHandle;
    }

    /**
     * A null adapter is ignored; otherwise the adapter is notified with onItemsMoved from position
     * 0 over itemCount items.
     */
    public static void removeAdapterItems(FavoriteFragment fragment, FavoriteListAdapter adapter, int itemCount) {
        if (adapter != null) {
            adapter.onItemsMoved(0, itemCount);
        }
    }

    /**
     * Estimates the last item position in column 0 as its first visible position plus the number
     * of attached child views, minus the list span. Example: first visible 4, 8 children, span 2 →
     * 10.
     */
    public final int computeLoadPosition(RecyclerView recyclerView, FavoriteListAdapter adapter) {
        // アイテム数を取得
        int itemCount = recyclerView.getChildCount();
        // 現在のレイアウトマネージャーを取得
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPositions(new int[2])[0];
        int lastVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(new int[2])[0] + itemCount;
        return lastVisibleItemPosition - FavoriteListAdapter.ViewType.VIEW_TYPE_LIST.span;
    }

    /**
     * The loading flag is passed as isPending, so no page is requested while a result is waiting
     * for refreshData.
     */
    public final boolean canLoadMore(int loadPosition, boolean isPending, int totalCount, int offset) {
        if (isPending) return false;

        int goodsListSize = GoodsFavoriteManager.getInstance().goodsList.size();
        return loadPosition >= totalCount && offset < goodsListSize;
    }

    /**
     * Rebinds only position 0, the cell the adapter was set up with as VIEW_TYPE_TOP.
     */
    public final void refreshFirstItem(FavoriteListAdapter adapter) {
        adapter.notifyItemRangeChanged(0, 1);
    }

    /**
     * Notifies a removal of itemList.size() items starting at position 2, so it must run before
     * the list is cleared.
     */
    public final void removeItemsFromAdapter(List<StoreStockResponse.StoreStockGoods> itemList, FavoriteListAdapter adapter) {
        if (adapter != null) {
            int itemsRemoved = itemList.size();
            NetUtilKt.shortStacktrace();
            adapter.notifyItemRangeRemoved(2, itemsRemoved);
            NetUtilKt.shortStacktrace();
        }
    }

    /**
     * Returns false when the manager is busy, there are no favorites, or every SKU in the next
     * batch is already listed. Returns true when a request is already running or one was just
     * sent. The batch is goodsList from offset to min(offset + 6, size).
     */
    public final boolean requestGoods(ListState listState, String shopCode) {
        String itemLog = "item=" + listState;

        GoodsFavoriteManager favoriteManager = GoodsFavoriteManager.getInstance();
        // Any query, insert or delete in progress in the manager blocks a new batch.
        if (favoriteManager.queryInProgress || favoriteManager.insertInProgress || favoriteManager.deleteInProgress) {
            return false;
        }

        ArrayList<SkuDetail> skuList = GoodsFavoriteManager.getInstance().goodsList;
        if (skuList.isEmpty()) {
            new StringBuilder("type=").append(listState.tab).append(" empty").toString();
            return false;
        }

        // Returns true without sending a second request, so callers keep the footer shown.
        if (listState.requesting) {
            new StringBuilder("type=").append(listState.tab).append(" now request").toString();
            return true;
        }
        // StoreHolder.getStore() must be non-null here; callers that check it first fall back to
        // startMembersCardUpdate instead.
        String issueDate = StoreHolder.getStore().issueDate;
        MemberTier tier = new MemberTier();
        // A negative offset is treated as 0.
        if (listState.offset < 0) listState.offset = 0;
        // Example: offset 6 with 10 favorites → size 10 → indices 6 to 9. Offset 0 with 3
        // favorites → size 3.
        int size = listState.offset + 6;
        if (size > skuList.size()) size = skuList.size();
        new StringBuilder("type=").append(listState.tab).append(" item.offset=").append(listState.offset)
                .append(" size=").append(size).toString();
        for (int i = listState.offset; i < size; i++) {
            SkuDetail skuDetail = skuList.get(i);
            ItemOption option = new ItemOption();
            option.id = skuDetail.itemCode;
            option.value = skuDetail.sizeCode;
            option.label = skuDetail.colorCode;
            // containsItem is called as item, color, size, the same order appendGoods uses.
            if (!listState.containsItem(option.id, option.label, option.value)) {
                tier.items.add(option);
            }
        }
        // If the whole batch is already listed, nothing is sent and the caller sees false.
        if (tier.items.isEmpty()) {
            return false;
        }
        if (!TextUtils.isEmpty(shopCode)) {
            String shopCodeTmp = CommonUtils.normalizeShopCode(shopCode);
            if (!TextUtils.isEmpty(shopCodeTmp)) {
                tier.tags.add(shopCodeTmp);
            }
        }
        if (!TextUtils.isEmpty(issueDate)) {
            tier.level = issueDate;
        }
        // Set before sending; cleared again by canHandleResult, resetListState or the update
        // methods.
        listState.requesting = true;
        ContentRepository contentRepository = ContentRepository.getInstance();
        RequestQueue requestQueue = ((RenteNorApplication) getNanoActivity().getApplication()).getRequestQueue();
        String requestKey = listState.tag;
        app.store.request.GoodsRequestManager request = contentRepository.goodsRequester;
        request.presenter = contentRepository;
        // No callback is passed; the update methods later read the result from ContentRepository
        // under this tag.
        request.loadGoodsSkuList(requestQueue, requestKey, tier, null);
        new StringBuilder().append("key=").append(listState.tab).append(" isRequest=true").toString();
        return true;
    }

    /**
     * Without member data it starts a member update with myShopRetryListener and returns true.
     * With member data it requests with the member's street code.
     */
    public final boolean requestMyShopGoods() {
        boolean isRequesting = myShopListState.requesting;
        MemberInfo store = StoreHolder.getStore();
        boolean result = true;
        if (store != null) {
            result = requestGoods(myShopListState, store.street);
            if (result) {
                setFooterVisible(myShopListState, true);
            } else {
                ArrayList<SkuDetail> skuList = GoodsFavoriteManager.getInstance().goodsList;
                // The footer is hidden and the empty header shown only when there are no
                // favorites; other false results leave the UI as it is.
                if (skuList.isEmpty()) {
                    setFooterVisible(myShopListState, false);
                    setListVisible(myShopListState, true);
                }
            }
        } else {
            getNanoActivity().startMembersCardUpdate();
            getNanoActivity().addMembersUpdateListener(myShopRetryListener);
        }
        return result;
    }

    /**
     * Needs both member data and a nearby shop. If either is missing, it starts a member update
     * and registers vicinityRetryListener, returning true.
     */
    public final boolean requestNearbyGoods() {
        new StringBuilder("start mRequest=").append(vicinityListState.requesting)
                .append(" mIsFavoriteRequest=").append(vicinityListState.requesting)
                .append(" mNearbyShop=").append(nearbyShop).toString();
        boolean result = true;
        MemberInfo store = StoreHolder.getStore();
        if (store != null && nearbyShop != null) {
            result = requestGoods(vicinityListState, nearbyShop.shopCode);
            if (result) {
                setFooterVisible(vicinityListState, true);
            } else {
                ArrayList<SkuDetail> skuList = GoodsFavoriteManager.getInstance().goodsList;
                if (skuList.isEmpty()) {
                    setFooterVisible(vicinityListState, false);
                    setListVisible(vicinityListState, true);
                }
            }
            return result;
        }
        getNanoActivity().startMembersCardUpdate();
        getNanoActivity().addMembersUpdateListener(vicinityRetryListener);
        return result;
    }

    /**
     * 近隣店舗の欲しい物リストを最新の状態に更新する
     */
    public void refreshVicinity() {
        new StringBuilder("mType=").append(currentType).toString();
        // Runs only on the vicinity tab. onClick sets currentType before calling it so that this
        // check passes.
        if ((currentType != ShopTab.VICINITY)) {
            return;
        }
        if (vicinityAdapter != null) {
            // Adapterの更新
            removeItemsFromAdapter(vicinityListState.displayItemList, vicinityAdapter);
            vicinityListState.keyword = "";
            vicinityListState.itemList.clear();
            vicinityListState.displayItemList.clear();
            // ヘッダーの更新
            refreshFirstItem(vicinityAdapter);
        }
        // The reset also sets requesting to false, so a response still pending for the old shop is
        // not treated as a running request.
        resetListState(vicinityListState);
        MemberInfo store = StoreHolder.getStore();
        String membersLog = "membersData=" + store;
        setListVisible(vicinityListState, false);
        // 取得した会員情報が存在した場合にのみ処理を継続
        if (store == null) {
            // もっと読込のフッター表示
            setFooterVisible(vicinityListState, true);
            getNanoActivity().startMembersCardUpdate();
            getNanoActivity().addMembersUpdateListener(vicinityRetryListener);
            return;
        }
        // GPSの値に応じて再取得
        nearbyShop = null;
        getNanoActivity().setVicinityShopListener(vicinityShopListener);
        // Returns whether a search started; its result comes back through vicinityShopListener.
        boolean isRequesting = getNanoActivity().searchNearbyShop();
        if (isRequesting) {
            // もっと読込のフッター表示
            setFooterVisible(vicinityListState, true);
        } else {
            new StringBuilder("mType=").append(currentType).toString();
            // currentType was checked at the top, so this holds unless a callback changed the tab
            // in between.
            if (currentType == ShopTab.VICINITY) {
                // もっと読込のフッター非表示
                setFooterVisible(vicinityListState, false);
                setListVisible(vicinityListState, true);

                // The location-off image is hidden when the layout contains it.
                if (vicinityContainer.findViewById(R.id.vicinityLocationOffImage) != null) {
                    vicinityContainer.findViewById(R.id.vicinityLocationOffImage).setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    /**
     * Deactivates every tab, then activates the current one, and shows only its container. It
     * needs the tab views and containers from the logged-in setup.
     */
    public final void updateTabVisibility() {
        ShopTab.ALL.setTabActivated(false);
        ShopTab.FAVORITE.setTabActivated(false);
        ShopTab.VICINITY.setTabActivated(false);
        currentType.setTabActivated(true);
        String typeLog = "mType=" + currentType;
        allContainer.setVisibility(currentType == ShopTab.ALL ? View.VISIBLE : View.GONE);
        vicinityContainer.setVisibility(currentType == ShopTab.VICINITY ? View.VISIBLE : View.GONE);
        favoriteContainer.setVisibility(currentType == ShopTab.FAVORITE ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes the summary stored under the all tag and then stores null, so the same response is
     * never appended twice.
     */
    public final void updateAllList() {
        ContentRepository repo = ContentRepository.getInstance();
        GoodsFavoriteManager favoriteManager = GoodsFavoriteManager.getInstance();
        StoreStockResponse skuLists = repo.getItemSummary(allListState.tag);
        repo.itemSummaries.put(allListState.tag, null);
        String skuListsLog = "skuLists=" + skuLists;
        allListState.requesting = false;
        allListState.loading = false;
        setFooterVisible(allListState, false);
        // A status other than "true" while nothing is listed switches to the full loading screen,
        // whose retry button re-requests. If items are already listed, the error falls through.
        if (skuLists != null && !TextUtils.equals(skuLists.status, "true") && allListState.itemList.isEmpty()) {
            allListState.offset = 0;
            showLoading(true);
            clearBackgroundImage();
            String errorLog = "skuLists=" + skuLists;
            return;
        }

        showLoading(false);
        // No items and no data → the empty-state header.
        if (allListState.itemList.isEmpty() && (skuLists == null || skuLists.storeStockLists.isEmpty())) {
            allListState.offset = 0;
            setListVisible(allListState, true);
            return;
        }
        loadingView.setVisibility(View.GONE);
        // A null summary with items already listed changes nothing further.
        if (skuLists == null) {
            return;
        }
        ArrayList<StoreStockResponse.StoreStockGoods> goods = new ArrayList<>();
        Point size = new Point();
        for (int i = 0; i < skuLists.storeStockLists.size(); i++) {
            StoreStockResponse.StoreStockGoods skuDetail = skuLists.storeStockLists.get(i);
            String itemCode = skuDetail.goods;
            String colorCode = skuDetail.colorCode;
            String sizeCode = skuDetail.sizeCode;
            // Names are filled from the cached favorite when found; unlike appendGoods, entries
            // without a cache hit are still added.
            SkuDetail favoriteGoods = favoriteManager.getCachedGoods(itemCode, colorCode, sizeCode);
            if (favoriteGoods != null) {
                skuDetail.itemId = favoriteGoods.id;
                skuDetail.goodsName = favoriteGoods.itemName;
                skuDetail.sizeName2 = favoriteGoods.sizeName;
                skuDetail.colorName2 = favoriteGoods.colorName;
                String favoriteGoodsLog = "favoriteGoods=" + favoriteGoods;
                String skuListDataLog = "skuListData=" + skuDetail;
            }
            // The computed display size is stored as strings: width in remark and height in note.
            CommonUtils.computeImageSize(getNanoActivity(), size, skuDetail.imgWidth, skuDetail.imgHeight);
            skuDetail.remark = String.valueOf(size.x);
            skuDetail.note = String.valueOf(size.y);
            goods.add(skuDetail);
        }
        // If the first listed item matches the response's first entry by SKU, size name and color
        // name, the batch counts as already inserted and is skipped.
        boolean isRemoveInsertedItem = allListState.itemList.size() != 0 && skuLists.storeStockLists.size() != 0 &&
                allListState.itemList.get(0).goodsSkuCd.equals(skuLists.storeStockLists.get(0).goodsSkuCd) &&
                allListState.itemList.get(0).sizeName2.equals(skuLists.storeStockLists.get(0).sizeName2) &&
                allListState.itemList.get(0).colorName2.equals(skuLists.storeStockLists.get(0).colorName2);
        if (!isRemoveInsertedItem) {
            setListVisible(allListState, false);
            refreshFirstItem(allAdapter);
            allListState.itemList.addAll(goods);
            // insertItems notifies with the size of the whole item list, not only the new batch.
            insertItems(allListState.itemList, allAdapter);
            allListState.offset += goods.size();
            new StringBuilder("item=").append(allListState).toString();
        }
    }

    /**
     * Called from onResume, setPanelVisible and reload. It runs any update deferred by
     * canHandleResult, and on the vicinity tab fetches more or waits for the shop search.
     */
    public final void refreshData() {
        restoreFavoriteShop();
        // allListState is null only before onCreateView has run.
        if (allListState == null) {
            return;
        }
        if (allListState.loading) {
            updateAllList();
        } else if (backgroundImage != null) {
            if (allListState.itemList.isEmpty()) {
                loadBackgroundImage();
            }
        }
        if (myShopListState.loading) {
            updateMyShopList();
        }
        if (vicinityListState.loading) {
            refreshVicinityList();
        }
        if (currentType == ShopTab.VICINITY) {
            if (nearbyShop == null) {
                // With no nearby shop yet, the footer stays visible while the search is expected
                // to report.
                setFooterVisible(vicinityListState, true);
            } else if (nearbyShop.shopCode != null) {
                requestNearbyGoods();
            }
        }
        new StringBuilder("mType=").append(currentType).toString();
    }

    public final void updateMyShopList() {
        String keyword = "";
        if (!TextUtils.isEmpty(favoriteShopName)) {
            // The keyword is the shop-name string resource; with no shop name it stays empty.
            keyword = getString(R.string.member_shop_my_budget_hash, favoriteShopName);
        }
        ContentRepository repo = ContentRepository.getInstance();
        StoreStockResponse skuLists = repo.getItemSummary(myShopListState.tag);
        repo.itemSummaries.put(myShopListState.tag, null);
        String skuListsLog = "skuLists=" + skuLists;
        myShopListState.requesting = false;
        myShopListState.loading = false;
        new StringBuilder("key=").append(myShopListState.tab).append(" isRequest=false").toString();
        if (skuLists != null && !TextUtils.equals(skuLists.status, "true") && myShopListState.itemList.isEmpty()) {
            myShopListState.offset = 0;
            showLoading(true);
            setFooterVisible(myShopListState, false);
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (myShopListState.displayItemList.isEmpty() && (skuLists == null || skuLists.storeStockLists.isEmpty())) {
            setFooterVisible(myShopListState, false);
            myShopListState.offset = 0;
            setListVisible(myShopListState, true);
            return;
        }
        showLoading(false);
        if (skuLists == null) {
            return;
        }
        // The item count before appending shows whether this batch added anything.
        int returnCount = myShopListState.itemList.size();
        appendGoods(keyword, favoriteShopCode, skuLists, myShopListState, myShopAdapter);
        new StringBuilder("item=").append(myShopListState).toString();
        ArrayList<SkuDetail> skuList = GoodsFavoriteManager.getInstance().goodsList;
        // Chains another batch while fewer items are shown than the target, favorites remain, and
        // the last batch added items. Example: target 6, 2 of 6 in stock, 15 favorites → request
        // from offset 6. A batch that adds nothing stops the chain.
        if ((myShopListState.nextDisplayOffset > myShopListState.displayOffset) && (myShopListState.itemList.size() < skuList.size()) &&
                returnCount != myShopListState.itemList.size()) {
            if (!requestMyShopGoods()) {
                // もっと読込のフッター非表示
                setFooterVisible(myShopListState, false);
            }
        } else {
            // もっと読込のフッター非表示
            setFooterVisible(myShopListState, false);
            if (myShopListState.displayItemList.isEmpty()) {
                myShopListState.offset = 0;
                setListVisible(myShopListState, true);
            }
        }
    }

    /**
     * Both values are stored only when both are non-empty; otherwise the previous code and name
     * stay but the tab is disabled.
     */
    public final void updateFavoriteShop(String shopName, String shopCode) {
        boolean isFavoriteView = false;
        if (!TextUtils.isEmpty(shopCode) && !TextUtils.isEmpty(shopName)) {
            this.favoriteShopCode = shopCode;
            this.favoriteShopName = shopName;
            isFavoriteView = true;
        }
        ShopTab.FAVORITE.setTabEnabled(isFavoriteView);
    }

    /**
     * Without member data it starts a member update with allRetryListener; otherwise the footer
     * and header follow whether a request started.
     */
    public final void requestAllGoods() {
        boolean isRequesting = allListState.requesting;
        MemberInfo store = StoreHolder.getStore();
        if (store != null) {
            boolean isRequest = requestGoods(allListState, "");
            setFooterVisible(allListState, isRequest);
            if (isRequest) setListVisible(allListState, false);
        } else {
            getNanoActivity().startMembersCardUpdate();
            getNanoActivity().addMembersUpdateListener(allRetryListener);
        }
    }

    /**
     * Only the state changes, not the adapter; callers that have items on screen notify the
     * adapter first. The keyword is left as it is.
     */
    public final void resetListState(ListState listState) {
        listState.loading = false;
        listState.requesting = false;
        new StringBuilder("key=").append(listState.tab).append(" isRequest=false").toString();
        listState.offset = 0;
        listState.displayOffset = 0;
        listState.nextDisplayOffset = 6;
        listState.itemList.clear();
        listState.displayItemList.clear();
    }

    /**
     * Switches between the content and the loading view. Showing content again reapplies tab
     * visibility, since the tab containers sit in the content.
     */
    public final void showLoading(boolean isLoading) {
        contentView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (!isLoading) {
            updateTabVisibility();
        }
    }

    /**
     * Showing the header means the list has nothing to display; on the ALL tab the background
     * image is loaded with it and cleared when it hides.
     */
    public void setListVisible(ListState listState, boolean isShow) {
        new StringBuilder("type=").append(listState.tab).append(" isShow=").append(isShow).toString();
        if (isShow) {
            listState.header.setVisibility(View.VISIBLE);
            if (listState.tab == ShopTab.ALL) {
                loadBackgroundImage();
            }
        } else {
            listState.header.setVisibility(View.GONE);
            if (listState.tab == ShopTab.ALL) {
                clearBackgroundImage();
            }
        }
    }

    /**
     * A null state or footer is ignored. A request to show a footer that is already visible is
     * skipped.
     */
    public final void setFooterVisible(ListState listState, boolean isShow) {
        if (listState == null) {
            return;
        }
        new StringBuilder("type=").append(listState.tab).append(" isShow=").append(isShow).toString();
        if (listState.footer != null) {
            if (!((listState.footer.getVisibility() == View.VISIBLE) && isShow)) {
                listState.footer.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * For each response entry not already listed and found in the favorites cache, adds it to
     * itemList. It also adds it to displayItemList when its stock at the normalized shop code is
     * non-empty and not "0". Each offset grows by the number it received.
     */
    public final void appendGoods(String keyword, String shopCode, StoreStockResponse skuList, ListState listState, FavoriteListAdapter adapter) {
        GoodsFavoriteManager favoriteManager = GoodsFavoriteManager.getInstance();
        ArrayList<StoreStockResponse.StoreStockGoods> goods = new ArrayList<>();
        // 在庫のある商品のみの表示データ
        ArrayList<StoreStockResponse.StoreStockGoods> displayGoods = new ArrayList<>();
        String shopCodeTmp = CommonUtils.normalizeShopCode(shopCode);
        Point size = new Point();
        for (int i = 0; i < skuList.storeStockLists.size(); i++) {
            StoreStockResponse.StoreStockGoods skuDetail = skuList.storeStockLists.get(i);
            // A missing stock entry for the shop leaves the item fetched but not displayed.
            StoreStockResponse.StoreStock storeStock = skuDetail.storeStockMap.get(shopCodeTmp);
            String itemCode = skuDetail.goods;
            String colorCode = skuDetail.colorCode;
            String sizeCode = skuDetail.sizeCode;
            if (!listState.containsItem(itemCode, colorCode, sizeCode)) {
                SkuDetail favoriteGoods = favoriteManager.getCachedGoods(itemCode, colorCode, sizeCode);
                if (favoriteGoods != null) {
                    skuDetail.itemId = favoriteGoods.id;
                    skuDetail.goodsName = favoriteGoods.itemName;
                    skuDetail.sizeName2 = favoriteGoods.sizeName;
                    skuDetail.colorName2 = favoriteGoods.colorName;
                    new StringBuilder("type=").append(listState.tab).append(" favoriteGoods=").append(favoriteGoods).toString();
                    String skuListDataLog = "type=" + listState.tab + " skuListData=" + skuDetail;
                    CommonUtils.computeImageSize(getNanoActivity(), size, skuDetail.imgWidth, skuDetail.imgHeight);
                    skuDetail.remark = String.valueOf(size.x);
                    skuDetail.note = String.valueOf(size.y);
                    goods.add(skuDetail);
                    if ((storeStock != null && !TextUtils.isEmpty(storeStock.qty) && !TextUtils.equals(storeStock.qty, "0"))) {
                        displayGoods.add(skuDetail);
                    }
                }
            }
        }
        new StringBuilder("type=").append(listState.tab).append(" Vicinity goods.isEmpty=true").toString();
        // This branch reads the display list of the listState passed in, with this batch's
        // in-stock entries.
        if (listState.displayItemList.isEmpty() && displayGoods.isEmpty()) {
            // Nothing shown before and nothing in stock in this batch → the empty header stays.
            setListVisible(listState, true);
        } else {
            setListVisible(listState, false);
        }
        listState.keyword = keyword;
        refreshFirstItem(adapter);
        for (int i = 0; i < goods.size(); i++) {
            new StringBuilder("type=").append(listState.tab).append("[").append(i).append("] goods=").append(goods.get(i)).toString();
        }
        for (int i = 0; i < listState.itemList.size(); i++) {
            new StringBuilder("type=").append(listState.tab).append("[").append(i).append("] item.itemList=").append(listState.itemList.get(i)).toString();
        }
        listState.itemList.addAll(goods);
        listState.displayItemList.addAll(displayGoods);
        // The adapter is told about the size of the whole display list.
        insertItems(listState.displayItemList, adapter);
        listState.offset += goods.size();
        listState.displayOffset += displayGoods.size();
        new StringBuilder("type=").append(listState.tab).append(" item.offset=").append(listState.offset).append(" itemlist.size=").append(listState.itemList.size())
                .append(" displayItemList.size=").append(listState.displayItemList.size()).toString();
    }

    /**
     * A null adapter is ignored; otherwise onItemsMoved is called from 0 over the full list size.
     */
    public final void insertItems(List<StoreStockResponse.StoreStockGoods> itemList, FavoriteListAdapter adapter) {
        if (adapter != null) {
            adapter.onItemsMoved(0, itemList.size());
        }
    }

    /**
     * Builds a two-column vertical staggered grid with no item animator and binds a new adapter
     * whose header is the list state, starting in VIEW_TYPE_TOP.
     */
    public FavoriteListAdapter setupAdapter(ListState listState, RecyclerView recyclerView) {
        recyclerView.removeAllViews();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        FavoriteListAdapter adapter = new FavoriteListAdapter(this);
        // 無効化
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.header = listState;
        adapter.notifyTypeChanged(FavoriteListAdapter.ViewType.VIEW_TYPE_TOP);
        return adapter;
    }

    /**
     * 背景画像を読み込む
     */
    public final void loadBackgroundImage() {
        // A running load is cleared first, so each header keeps at most one pair of targets.
        if (imageTarget != null) {
            clearImageTarget();
        }
        int width = (int) context.getResources().getDimension(R.dimen.favorite_top_header_width);
        int height = (int) context.getResources().getDimension(R.dimen.favorite_top_header_height);
        ImageView imageView = this.backgroundImage;
        FragmentActivity fragmentActivity = getActivity();
        // The same request is used twice: submit gives a future sized from the header dimensions,
        // and into binds it to the image view; both targets are kept for clearImageTarget.
        RequestBuilder<Drawable> requestBuilder = Glide.with(fragmentActivity).as(Drawable.class)
                .load((Object) R.drawable.fb_03_btn_nouimg);
        sizeTarget = requestBuilder.submit(width, height);
        DrawableImageViewTarget target = requestBuilder.into(new DrawableImageViewTarget(imageView));
        imageTarget = target;
    }

    /**
     * Cancels the background load bound to the header image and forgets its target.
     */
    public final void clearImageTarget() {
        // Glide is asked to clear only while an activity is attached; the references are dropped
        // either way.
        if (imageTarget != null && getActivity() != null) {
            Glide.with(getActivity()).clear(imageTarget);
        }
        imageTarget = null;
        if (sizeTarget != null && getActivity() != null) {
            Glide.with(getActivity()).clear(sizeTarget);
        }
        sizeTarget = null;
    }

    /**
     * 背景画像を解除する
     */
    public final void clearBackgroundImage() {
        clearImageTarget();
        ImageView imageView = this.backgroundImage;
        if (imageView != null) {
            // The drawable is removed after the load is cancelled, so a late result cannot put it
            // back.
            imageView.setImageDrawable(null);
        }
    }

    public final void restoreFavoriteShop() {
        MemberInfo membersData = StoreHolder.getStore();
        // Without member data the shop fields and tab state stay as they were.
        if (membersData != null) {
            String streetCode = membersData.street;
            updateFavoriteShop(ShopCache.getInstance().getShopName(streetCode), streetCode);
        }
    }

    @Override
    public void setPanelVisible(boolean isVisible) {
        refreshData();
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.FAVORITE, false, true);
        switch (currentType) {
            case FAVORITE: {
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_FAVORIT_MYSTORE, null, null);
                AnalyticsTracker.instance.track("favorit_mystore", null);
                break;
            }
            case VICINITY: {
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_FAVORIT_NEIGHBORHOOD, null, null);
                AnalyticsTracker.instance.track("favorit_neighborhood", null);
                break;
            }
            default:
                break;
        }
    }

    public final boolean hasLocationPermission() {
        // Below the runtime-permission level the check always passes; otherwise both coarse and
        // fine location must be granted.
        if (!CommonUtils.isRuntimePermissionRequired()) {
            return true;
        }
        PermissionRequester permissionRequester = activity.permissionRequester;
        return permissionRequester.hasPermission("android.permission.ACCESS_COARSE_LOCATION") &&
                permissionRequester.hasPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Consumes the vicinity summary the same way as updateMyShopList. With no nearby shop name,
     * the keyword stays empty and the list shows its empty state.
     */
    public final void refreshVicinityList() {
        String keyword = "";
        if (nearbyShop != null) {
            keyword = nearbyShop.shopName;
        }
        if (!TextUtils.isEmpty(keyword)) {
            keyword = getString(R.string.member_shop_my_budget_hash, keyword);
        }

        ContentRepository repo = ContentRepository.getInstance();
        StoreStockResponse skuLists = repo.getItemSummary(vicinityListState.tag);
        repo.itemSummaries.put(vicinityListState.tag, null);
        vicinityListState.requesting = false;
        vicinityListState.loading = false;
        // A failed first load shows the loading screen; the footer is hidden at the end of the
        // method.
        if (skuLists != null && !TextUtils.equals(skuLists.status, "true") && vicinityListState.itemList.isEmpty()) {
            vicinityListState.offset = 0;
            showLoading(true);
        } else {
            loadingView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(keyword) || (vicinityListState.displayItemList.isEmpty() && (skuLists == null || skuLists.storeStockLists.isEmpty()))) {
                vicinityListState.offset = 0;
                setListVisible(vicinityListState, true);
            } else {
                showLoading(false);
                if (skuLists == null) {
                    return;
                }
                int returnCount = vicinityListState.itemList.size();
                // nearbyShop is non-null here, because an empty keyword would have taken the
                // branch above.
                appendGoods(keyword, nearbyShop.shopCode, skuLists, vicinityListState, vicinityAdapter);
                new StringBuilder("item=").append(vicinityListState).toString();
                ArrayList<SkuDetail> skuList = GoodsFavoriteManager.getInstance().goodsList;
                // Chains the next batch under the same rule as the my-shop list, through
                // requestNearbyGoods.
                if ((vicinityListState.nextDisplayOffset > vicinityListState.displayOffset) && (vicinityListState.itemList.size() < skuList.size()) &&
                        returnCount != vicinityListState.itemList.size()) {
                    if (!requestNearbyGoods()) {
                        setFooterVisible(vicinityListState, false);
                    }
                } else {
                    // もっと読込のフッター非表示
                    setFooterVisible(vicinityListState, false);
                    if (vicinityListState.displayItemList.isEmpty()) {
                        vicinityListState.offset = 0;
                        loadingView.setVisibility(View.GONE);
                        setListVisible(vicinityListState, true);
                    }
                }
                // Returns early because the branches above have already set the footer.
                return;
            }
        }
        setFooterVisible(vicinityListState, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null plays no custom animation for this fragment's transitions.
        return null;
    }

    @Override
    public void loadPage(String category, String action) {
    }

    @Override
    public void reload() {
        refreshData();
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.FAVORITE, false, true);
    }

    @Override
    public void registerBanner(Context context) {
        // Sets the arguments read in onCreateView, including the not-logged-in flag; context must
        // be a RenteNorActivity.
        RenteNorActivity renteNorActivity = (RenteNorActivity) context;
        // BUNDLE_ID_TAG holds the class's simple name; the login flag is copied from the
        // activity's static field.
        Bundle args = new Bundle();
        args.putString("BUNDLE_ID_TAG", FavoriteFragment.class.getSimpleName());
        args.putBoolean("BUNDLE_NOT_LOGIN", RenteNorActivity.startByNotLogin);
        setArguments(args);
    }

    @Override
    public void onAction() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the header image is released and any open location dialog is closed.
        if (hidden) {
            clearBackgroundImage();
            dismissShopDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the same listener instances onCreateView added, so the singleton manager
        // keeps no reference to this fragment.
        super.onDestroy();
        clearBackgroundImage();
        GoodsFavoriteManager favoriteManager = GoodsFavoriteManager.getInstance();
        favoriteManager.firstRefreshCallbacks.remove(allDataListener);
        favoriteManager.secondRefreshCallbacks.remove(myShopDataListener);
        favoriteManager.thirdRefreshCallbacks.remove(vicinityDataListener);
        favoriteManager.queryCallbacks.remove(updateListener);
        favoriteManager.resultCallbacks.remove(resultListener);
    }

    @Override
    public void showBannerView() {
        // Picks the list of the current tab and scrolls it back to the top; if none matches,
        // nothing happens.
        RecyclerView listView = allRecyclerView;
        if (listView == null || currentType != ShopTab.ALL) {
            listView = myShopRecyclerView;
            if (listView == null || currentType != ShopTab.FAVORITE) {
                listView = vicinityRecyclerView;
                if (listView == null || currentType != ShopTab.VICINITY) {
                    return;
                }
            }
        }
        listView.smoothScrollToPosition(0);
    }

    @Override
    public void onPause() {
        // Pairs with onResume: the shop-select listener is removed, footers hidden, the image
        // released and the dialog closed.
        super.onPause();
        setFooterVisible(allListState, false);
        setFooterVisible(myShopListState, false);
        setFooterVisible(vicinityListState, false);
        getNanoActivity().shopSelectListeners.remove(nearbyShopChangeListener);
        clearBackgroundImage();
        dismissShopDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before refreshData, so a shop chosen after resuming reaches the my-shop list.
        getNanoActivity().shopSelectListeners.add(nearbyShopChangeListener);
        refreshData();
        // The vicinity list is reloaded on resume only when requested by resumeRefresh and
        // location is both permitted and on.
        if (hasLocationPermission() && resumeRefresh) {
            if (CommonUtils.isLocationEnabled(context)) {
                refreshVicinity();
            }
        }
        resumeRefresh = false;
    }

    @Override
    public void onStop() {
        NetUtilKt.shortStacktrace();
        super.onStop();
        NetUtilKt.shortStacktrace();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless this fragment is the current one.
        if (!isCurrentFragment()) return;

        int i = view.getId();
        if (i == R.id.layoutRetryButton) {
            // The retry button re-requests the all and my-shop lists unless they are already
            // requesting; the vicinity list is not retried here.
            boolean allRequesting = allListState.requesting;
            boolean myShopRequesting = myShopListState.requesting;
            if (!allRequesting) {
                requestAllGoods();
            }
            if (!myShopRequesting) {
                requestMyShopGoods();
            }
            allRequesting = allListState.requesting;
            myShopRequesting = myShopListState.requesting;
            return;
        } else if (i == currentType.containerId) {
            return;
        } else if (i == ShopTab.ALL.containerId) {
            currentType = ShopTab.ALL;
            CommonUtils.logViewTree(allContainer, "");
        } else if (i == ShopTab.FAVORITE.containerId) {
            // The my-shop request starts before the tab switches; its footer and header change in
            // the now-visible container.
            requestMyShopGoods();
            currentType = ShopTab.FAVORITE;
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_FAVORIT_MYSTORE, null, null);
            AnalyticsTracker.instance.track("favorit_mystore", null);
        } else if (i == ShopTab.VICINITY.containerId) {
            currentType = ShopTab.VICINITY;
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_FAVORIT_NEIGHBORHOOD, null, null);
            AnalyticsTracker.instance.track("favorit_neighborhood", null);
            // Permission and location on → refreshVicinity. Permission but location off → clear
            // the list and show the settings dialog. No permission → message 1301 is sent to the
            // handler.
            if (hasLocationPermission()) {
                if (!CommonUtils.isLocationEnabled(context)) {
                    if (vicinityListState.itemList != null && vicinityRecyclerView != null) {
                        removeItemsFromAdapter(vicinityListState.displayItemList, vicinityAdapter);
                        vicinityListState.itemList.clear();
                        vicinityListState.displayItemList.clear();
                    }
                    setListVisible(vicinityListState, true);
                    // 位置情報設定の確認ダイアログを表示
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Any earlier copy of the dialog is removed in the same transaction, so only
                    // one is shown at a time.
                    Fragment previousFragment = fragmentManager.findFragmentByTag(ConfirmDialogFragment.class.getName());
                    if (previousFragment != null) {
                        transaction.remove(previousFragment);
                    }
                    transaction.addToBackStack(null);
                    ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
                    newFragment.setArguments(new Bundle());
                    // The target must be set, because the dialog is built from the target fragment
                    // in onCreateDialog.
                    newFragment.setTargetFragment(this, 0);
                    newFragment.show(transaction, ConfirmDialogFragment.class.getName());
                } else {
                    refreshVicinity();
                }
            } else {
                Message message = Message.obtain();
                message.what = 1301;
                sendToHandler(message);
            }
        } else {
            return;
        }
        updateTabVisibility();
    }

    /**
     * Returns null when the fragment has no activity. Otherwise the dialog has a settings button
     * and an OK button and cannot be closed by back or by an outside touch.
     */
    public static Dialog buildConfirmDialog(final FavoriteFragment favoriteFragment) {
        AlertDialog dialog = null;
        FragmentActivity activity = favoriteFragment.getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(favoriteFragment.getActivity());
            final View v = favoriteFragment.layoutInflater.inflate(R.layout.layout_warning_dialog, null);
            TextView textView = v.findViewById(R.id.dialog_content);
            textView.setText(R.string.dialog_location_possible_message);
            builder.setView(v);
            builder.setPositiveButton(R.string.dialog_btn_settings, new LocationSettingsDialogListener(favoriteFragment));
            builder.setNegativeButton(R.string.dialog_btn_ok, new FavoriteDismissListener(favoriteFragment));
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    /**
     * Finds the dialog under the tag used when it was shown and dismisses it if present.
     */
    public final void dismissShopDialog() {
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName());
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Copies names from the cached favorite, then adds the goods at the front unless already
     * listed. An empty shopCode marks the all list. For shop lists the item is shown only when in
     * stock, but offset always grows by one.
     */
    public static void addFavoriteItem(FavoriteFragment favoriteFragment, ListState listState, StoreStockResponse.StoreStockGoods goods, FavoriteListAdapter adapter, String shopCode) {
        favoriteFragment.showLoading(false);
        // getCachedGoods must find the SKU here, because its fields are read without a null check.
        SkuDetail favoriteGoods = GoodsFavoriteManager.getInstance().getCachedGoods(goods.goods, goods.colorCode, goods.sizeCode);
        Point imageSize = new Point();
        goods.itemId = favoriteGoods.id;
        goods.goodsName = favoriteGoods.itemName;
        goods.sizeName2 = favoriteGoods.sizeName;
        goods.colorName2 = favoriteGoods.colorName;
        if (!listState.containsItem(goods.goods, goods.colorCode, goods.sizeCode)) {
            String favoriteGoodsLog = "favoriteGoods=" + favoriteGoods;
            String skuListDataLog = "skuListData=" + goods;
            CommonUtils.computeImageSize(favoriteFragment.getNanoActivity(), imageSize, goods.imgWidth, goods.imgHeight);
            goods.remark = String.valueOf(imageSize.x);
            goods.note = String.valueOf(imageSize.y);
            listState.itemList.add(0, goods);
            if (TextUtils.isEmpty(shopCode)) {
                // The all list refreshes its adapter and hides the header only for the ALL tab; a
                // shop list whose shop code is empty takes this path too.
                favoriteFragment.insertItems(listState.itemList, adapter);
                listState.offset += 1;
                if (listState.tab == ShopTab.ALL) {
                    favoriteFragment.setListVisible(listState, false);
                }
            } else {
                String shopCodeTmp = CommonUtils.normalizeShopCode(shopCode);
                StoreStockResponse.StoreStock storeStock = goods.storeStockMap.get(shopCodeTmp);
                if ((storeStock != null && !TextUtils.isEmpty(storeStock.qty) && !TextUtils.equals(storeStock.qty, "0"))) {
                    listState.displayItemList.add(0, goods);
                    favoriteFragment.insertItems(listState.displayItemList, adapter);
                    favoriteFragment.setListVisible(listState, false);
                    listState.displayOffset += 1;
                }
                listState.offset += 1;
            }
            new StringBuilder("type=").append(listState.tab).append(" item.offset=").append(listState.offset).append(" listSize=").append(listState.itemList.size())
                    .toString();
        }
    }
}
