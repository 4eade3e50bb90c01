/*
 * Shows one product's detail screen as a two-column staggered list. onCreateView reads the goods
 * ID and color from the arguments, moves the ID to the front of a browsing history saved to
 * SharedPreferences, attaches click listeners to the adapter's payloads, and starts
 * loadGoodsDetail. loadGoodsDetail registers a result callback with ContentRepository and then
 * sends the request; onComplete fills or reuses the banner, title, item-list, navigation, scene
 * and coordinate entries in the adapter's items_ list. setSectionVisibility switches the content,
 * loading and bottom-bar views, and when all three are hidden it starts a chain of coach prompts
 * whose callbacks show the next unseen one. Most taps check and set the shared click lock, and
 * several send Message codes to the activity's mainHandler.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import app.home.adapter.BannerPagerAdapter;
import app.home.adapter.ProductDetailAdapter;
import app.callback.ToggleListener;
import app.cart.listeners.ProductDetailsCallback;
import app.cart.listeners.ProductDetailsListener;
import app.cart.listeners.ProductItemComparator;
import app.data.AnalyticsTracker;
import app.data.ContentRepository;
import app.data.GoodsFavoriteManager;
import app.data.KarteManager;
import app.data.RecentGoodsStore;
import app.data.StoreHolder;
import app.coordinate.model.CouponList;
import app.coordinate.model.GoodsDetail;
import ui.item.DetailItem;
import ui.item.ProductItem;
import ui.item.TitleItem;
import app.member.MemberInfo;
import app.storage.AppPreferences;
import app.util.NetUtilKt;
import util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.shopStock.ShopStockFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

import org.json.JSONObject;

/**
 * 商品詳細画面
 *
 */
public class ProductDetailsFragment extends RenteNorFragment
        implements View.OnClickListener, ToggleListener {
    public static final String TAG = ProductDetailsFragment.class.getSimpleName();
    /**
     * These views are looked up in onCreateView before loadGoodsDetail first runs, because
     * setSectionVisibility and updateTopButton use them without null checks.
     */
    public View mContentView, mBottomBar, mScrollTopButton;
    /**
     * Assigned at the very end of onCreateView, after the first loadGoodsDetail call, so
     * setSectionVisibility null-checks it.
     */
    public View progressView;
    /**
     * The fragment edits this adapter's payloads_ map and items_ list directly and sends the
     * matching notify calls itself.
     */
    public ProductDetailAdapter mAdapter;
    public BannerPagerAdapter mBannerAdapter;
    public RecyclerView mRecyclerView;
    /**
     * A new instance is added to GoodsFavoriteManager in onResume and removed in onPause, so
     * favorite changes rebind rows only while the fragment is resumed.
     */
    public FavoriteQueryCallback mFavoriteQueryCallback;
    /**
     * Set to the hosting activity in onCreateView; every coach-state lookup in AppPreferences goes
     * through it.
     */
    public Context mContext;
    /** 商品名・スペック */
    public TitleItem mTitleItem;
    /**
     * Filled in onComplete with media that are not marked pickup "0"; it backs the banner pager
     * built for the MAIN row.
     */
    public List<DetailItem> aDetailItem = new ArrayList<DetailItem>();
    /**
     * Filled in onComplete with media that have both a code and comment1, then sorted; each entry
     * becomes one ITEM_LIST row.
     */
    public List<ProductItem> aProductItem = new ArrayList<ProductItem>();
    /**
     * The three links of the coach chain, created near the end of onCreateView: the flow callback
     * moves on to favorite then chat, the chat callback moves on to chat only, and the empty
     * callback ends the chain.
     */
    public RenteNorActivity.CoachCallback mCoachFlowCallback, mCoachEmptyCallback, mCoachChatCallback;
    /**
     * Stays null unless the "selected_color_code" argument is non-empty; it is passed to the
     * adapter and to every buildItemJson call.
     */
    public String selectedColorCode;
    /**
     * Height of the small toolbar in pixels, read in onCreateView; animateToolbar moves the cart
     * and fitting buttons down by this distance when navigation is closed.
     */
    public int topOffset = 0;
    public View mCartButton, mFittingButton;
    /**
     * Filled from the default display in onCreateView.
     */
    public DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    /** 商品ID */
    public String mGoodsId;
    /**
     * Starts true. It is saved in onPause and onAction, and reapplied by setPanelVisible and
     * reload to the toolbar state and to the button offset.
     */
    public boolean mIsSaveGlobalNavi = true;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_product_detail;
    }

    //region CoachManager Callback
    public class FlowCoachCallback implements RenteNorActivity.CoachCallback {
        /**
         * Runs after the coupon coach closes. It shows the favorite coach if that has not been
         * done, and that coach continues with ChatCoachCallback; otherwise it shows the chat coach
         * if needed, which ends with the empty callback.
         */
        @Override
        public void onDismiss() {
            boolean isFavoriteCoached = AppPreferences.isCoachGoodsDetailsFavorite(mContext);
            boolean isChatCoached = AppPreferences.isCoachGoodsDetailsChat(mContext);
            if (!isFavoriteCoached) {
                getNanoActivity().showCoachGoodsFavorite(mCoachChatCallback);
            } else if (!isChatCoached) {
                getNanoActivity().showCoachGoodsChat(mCoachEmptyCallback);
            }
        }
    }

    public class EmptyCoachCallback implements RenteNorActivity.CoachCallback {
        /**
         * The end of the coach chain: closing the chat coach opens nothing more.
         */
        @Override
        public void onDismiss() {
            // Do nothing
        }
    }

    public class ChatCoachCallback implements RenteNorActivity.CoachCallback {
        /**
         * Runs after the favorite coach closes and shows the chat coach only if it has not been
         * done yet.
         */
        @Override
        public void onDismiss() {
            boolean isChatCoached = AppPreferences.isCoachGoodsDetailsChat(mContext);
            if (!isChatCoached) {
                getNanoActivity().showCoachGoodsChat(mCoachEmptyCallback);
            }
        }
    }
    //endregion

    // Favorite state changed callback from GoodsFavoriteManager
    public static void onFavoriteChanged(ProductDetailsFragment fragment) {
        // Called by FavoriteQueryCallback. Which goods changed and whether it was added are
        // ignored; every visible row except position 0 is rebound.
        fragment.refreshVisibleItems();
    }

    public static void showScreenshot(ProductDetailsFragment fragment, View view, String imageUrl) {
        // The view argument is not used; only the image URL reaches openScreenshot.
        fragment.openScreenshot(imageUrl);
    }

    public static void showFullScreenPicture(ProductDetailsFragment fragment, View view, String imageUrl) {
        // The view is passed as the shared element under the product-image transition name, so the
        // tapped image animates into PictureFullScreenActivity.
        Intent intent = new Intent(fragment.getActivity(), PictureFullScreenActivity.class);
        intent.putExtra("url", imageUrl);
        intent.putExtra("high_definision", true);
        fragment.startActivity(intent,
                ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), view,
                        fragment.getString(R.string.transition_product_image)).toBundle());
    }

    public static void showNanoSale(ProductDetailsFragment fragment, View view, String url) {
        fragment.openNanoSale(url);
    }

    /**
     * Three states are used: (true, true, false) while a request runs, (false, false, true) after
     * an error or an unusable result so the retry button shows, and (false, false, false) after a
     * successful build.
     */
    public final void setSectionVisibility(boolean contentVisible, boolean loadingVisible, boolean barVisible) {
        mContentView.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        mBottomBar.setVisibility(barVisible ? View.VISIBLE : View.GONE);
        if (progressView != null)
            progressView.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
        // Only the all-hidden state starts coaching. The order is coupon (only when a coupon list
        // exists and is non-empty), then favorite, then chat. For example, with the coupon coach
        // done and favorite not done, the favorite coach opens and its chat callback may follow.
        if (!contentVisible && !loadingVisible && !barVisible) {
            boolean couponCoached = AppPreferences.isCoachCouponDone(mContext);
            boolean favoriteCoached = AppPreferences.isCoachGoodsDetailsFavorite(mContext);
            boolean chatCoached = AppPreferences.isCoachGoodsDetailsChat(mContext);
            // listApi can be null, so the null check comes before coupons is read.
            CouponList coupons = ContentRepository.getInstance().listApi;
            if (!couponCoached && coupons != null && !coupons.coupons.isEmpty()) {
                getNanoActivity().showCoachCoupon(mCoachFlowCallback);
            } else if (!favoriteCoached) {
                getNanoActivity().showCoachGoodsFavorite(mCoachChatCallback);
            } else if (!chatCoached) {
                getNanoActivity().showCoachGoodsChat(mCoachEmptyCallback);
            }
        }
    }

    public static boolean dispatchScrollTouch(ProductDetailsFragment fragment, MotionEvent motionEvent) {
        // Returns false so the touch is not consumed and the list still scrolls.
        fragment.onScrollTouch(motionEvent);
        return false;
    }

    /**
     * The cached detail for mGoodsId is dereferenced directly, so the screenshot can only open
     * after that detail is in ContentRepository.
     */
    public final void openScreenshot(String imageUrl) {
        Fragment fragment = new ScreenshotFragment();
        Bundle params = new Bundle();
        params.putString("BUNDLE_ID_TAG", ScreenshotFragment.class.getSimpleName());
        fragment.setArguments(params);
        // getArguments returns the bundle set just above, so the image URL, goods ID, name and
        // price are added to the same bundle that already holds the tag.
        Bundle args = fragment.getArguments();
        GoodsDetail goodsDetail = ContentRepository.getInstance().getProductDetail(mGoodsId);
        args.putString("BUNDLE_IMAGE_URL_KEY", imageUrl);
        args.putString("BUNDLE_GOODS_ID", mGoodsId);
        args.putString("BUNDLE_GOODS_NAME", goodsDetail.info.goodsName);
        args.putString("BUNDLE_PRICE", goodsDetail.info.price);
        args.putInt("BUNDLE_ID_ANIMATION", 2);
        fragment.setArguments(args);
        showFragment(fragment, true);
    }

    public final void openNanoSale(String url) {
        // Any tap is ignored while the shared click lock is held, and this tap takes the lock
        // before opening the web view.
        if (buttonClickLocked) return;
        lockButtonClick();
        showWebView("NanoSale", url, null, false, 1, true);
    }

    @Override
    public void setPanelVisible(boolean visible) {
        // The visible argument is ignored. The PRODUCT_DETAILS toolbar is applied with the saved
        // navigation flag, and the buttons jump to the matching offset without animation.
        getNanoActivity().setToolbarAndNavStateWithFlag(this, RenteNorToolbar.ToolbarState.PRODUCT_DETAILS, false, true, true, mIsSaveGlobalNavi);
        animateToolbar(mIsSaveGlobalNavi, false);
        GoodsDetail goodsDetail = ContentRepository.getInstance().getProductDetail(mGoodsId);
        // The view-item event is sent only when the detail is already cached; the name is empty if
        // the detail has no info.
        if (goodsDetail != null) {
            JSONObject params = KarteManager.instance.buildItemJson(goodsDetail, selectedColorCode);
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_ITEM_DETAIL, goodsDetail.info == null ? "" : goodsDetail.info.goodsName, params);
        }
    }

    /**
     * @return true while the fragment is attached and its view exists; results and clicks that
     *         arrive later are dropped
     */
    public boolean isViewAlive() {
        return isAdded() && getView() != null && rootView != null;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the view is gone are dropped before the lock is touched.
        if (!isViewAlive())
            return;
        Message msg;
        // Each branch returns while buttonClickLocked is set and takes the lock before acting, so
        // a second tap during the lock does nothing.
        switch (v.getId()) {
            case R.id.btn_cart:
                if (buttonClickLocked) return;
                lockButtonClick();
                // The cart and pick-up taps do nothing here themselves. They send a Message with
                // the goods ID as obj, and the activity's mainHandler handles each what code.
                msg = Message.obtain();
                msg.what = 501;
                msg.obj = mGoodsId;
                getNanoActivity().mainHandler.sendMessage(msg);
                break;
            // This retry button sits in the bottom bar, which setSectionVisibility shows after a
            // failed or unusable load; it runs the whole load again.
            case R.id.btn_cart_again:
                if (buttonClickLocked) return;
                lockButtonClick();
                loadGoodsDetail();
                break;
            case R.id.btn_go_pick_up:
                if (buttonClickLocked) return;
                lockButtonClick();
                msg = Message.obtain();
                msg.what = 1101;
                msg.obj = mGoodsId;
                getNanoActivity().mainHandler.sendMessage(msg);
                break;
            case R.id.home_page_btn:
                if (buttonClickLocked) return;
                lockButtonClick();
                // Passes the current goods ID back to showProductDetails.
                showProductDetails(mGoodsId);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before super.onCreateView. getArguments must be non-null, because
        // getString is called on it directly.
        Bundle args = getArguments();
        mGoodsId = args.getString("BUNDLE_GOODS_ID");
        // Tracked before the fallback below is applied, so the event carries the raw argument
        // value, which may be null or "dummy".
        AnalyticsTracker.instance.track("view_item", mGoodsId);
        String colorCode = args.getString("selected_color_code");
        // A null or empty color leaves selectedColorCode null.
        if (colorCode != null && !colorCode.equals("")) {
            selectedColorCode = colorCode;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        // A missing ID or the literal "dummy" is replaced with a fixed fallback ID, so the
        // history, the request and every listener below use a non-empty ID.
        if (TextUtils.isEmpty(mGoodsId) || TextUtils.equals(mGoodsId, "dummy")) {
            mGoodsId = "9999171152081";
        }

        // Move this goods to the head of the browsing history (at most 12 entries) and persist it
        RecentGoodsStore store = RecentGoodsStore.getInstance();
        Context context = getContext();
        String goodsId = mGoodsId;
        int historySize = store.goodsIds.size();
        // The ID is removed first if it is already in the list, so it appears only once. For
        // example, [A, B, C] opening B becomes [A, C] and then [B, A, C].
        for (int i = 0; i < historySize; i++) {
            if (TextUtils.equals(goodsId, store.goodsIds.get(i))) {
                store.goodsIds.remove(i);
                break;
            }
        }
        store.goodsIds.add(0, goodsId);
        // The head insert can push the list to 13 entries; removing index 12 drops the oldest, so
        // at most 12 are kept.
        if (store.goodsIds.size() > 12) {
            store.goodsIds.remove(12);
        }
        // Mode 0 is Context.MODE_PRIVATE. clear() comes first so that keys left over from a longer
        // earlier list are deleted; the list is then rewritten in order.
        SharedPreferences.Editor editor = context.getSharedPreferences("history_goods", 0).edit();
        editor.clear();
        int savedSize = store.goodsIds.size();
        for (int i = 0; i < savedSize; i++) {
            String historyId = store.goodsIds.get(i);
            // Keys run historyGoods0 to historyGoodsN-1, with the newest at index 0. apply() is
            // called on the same editor in each pass, and each call commits the clear and every
            // put made so far.
            editor.putString(String.format("historyGoods%1$d", Integer.valueOf(i)), historyId).apply();
        }

        // Whichever HomeFragment tab section is showing reloads its history, so the new order
        // appears there. The application must be a RenteNorApplication.
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            HomeFragment homeFragment = ((RenteNorApplication) getActivity().getApplicationContext()).getHomeFragment();
            (homeFragment.showingFirstTab ? homeFragment.firstTabSection : homeFragment.secondTabSection).refreshHistory();
        }
        ((TextView) rootView.findViewById(R.id.title_text)).setText(fragmentTitle);
        // mContext is set here, before the coach callbacks and setSectionVisibility need it.
        mContext = getActivity();
        getNanoActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        // The adapter gets the color before any detail has loaded; the rows are added later in
        // onComplete.
        mAdapter = new ProductDetailAdapter(this, selectedColorCode);
        ProductDetailAdapter.InfoPayloadMarker itemListListener = new ProductDetailsCallback(this);
        ProductDetailAdapter.ViewType itemListType = ProductDetailAdapter.ViewType.ITEM_LIST;
        ProductDetailAdapter.InfoHolder.InfoPayload itemListListeners;
        // Get-or-create for the ITEM_LIST payload in payloads_, keyed by view type. A payload that
        // already exists is reused, and only its marker is replaced.
        if (mAdapter.payloads_.containsKey(itemListType)) {
            itemListListeners = (ProductDetailAdapter.InfoHolder.InfoPayload) mAdapter.payloads_.get(itemListType);
        } else {
            itemListListeners = new ProductDetailAdapter.InfoHolder.InfoPayload();
            mAdapter.payloads_.put(itemListType, itemListListeners);
        }
        itemListListeners.marker = itemListListener;

        mAdapter.getGoodsPayload().marker = new ProductDetailsCallback(this);

        // The goods row's first action sends what 301 with the goods ID to mainHandler, after the
        // same lock check used in onClick.
        mAdapter.getGoodsPayload().openClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ProductDetailsFragment.this.buttonClickLocked) {
                    return;
                }
                ProductDetailsFragment.this.lockButtonClick();
                Message msg = Message.obtain();
                msg.what = 301;
                msg.obj = mGoodsId;
                ProductDetailsFragment.this.getNanoActivity().mainHandler.sendMessage(msg);
            }
        };
        // This reads mTitleItem.goodsInfo, and mTitleItem is set only by a successful load.
        mAdapter.getGoodsPayload().secondClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ProductDetailsFragment.this.buttonClickLocked) {
                    return;
                }
                // The stock tap is tracked before the lock is taken. ShopStockFragment then gets
                // the goods ID plus the cut ratio and status from the title info that onComplete
                // stored.
                AnalyticsTracker tracker = AnalyticsTracker.instance;
                String actionName = "stock";
                tracker.track(actionName, mGoodsId);
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_ITEM_STORE_STOCK_CLICK, null, null);
                ProductDetailsFragment.this.lockButtonClick();
                GoodsDetail.GoodsInfo info = mTitleItem.goodsInfo;
                NetUtilKt.shortStacktrace();
                Fragment fragment = new ShopStockFragment();
                Bundle params = new Bundle();
                params.putString("BUNDLE_ID_TAG", ShopStockFragment.class.getSimpleName());
                fragment.setArguments(params);
                // The extra values are added to the bundle that already holds the tag, and then
                // that bundle is set again.
                Bundle stockArgs = fragment.getArguments();
                stockArgs.putString("BUNDLE_GOODS_ID_KEY", mGoodsId);
                stockArgs.putString("CUT_RATION", info.cutRatio);
                stockArgs.putString("GOODS_STATUS", info.goodsStatus);
                stockArgs.putInt("BUNDLE_ID_ANIMATION", 1);
                fragment.setArguments(stockArgs);
                ProductDetailsFragment.this.showFragment(fragment, true);
                NetUtilKt.shortStacktrace();
            }
        };
        mAdapter.getGoodsPayload().thirdClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ProductDetailsFragment.this.buttonClickLocked) {
                    return;
                }
                // The lock is taken before the detail is checked. If the detail or its info is not
                // cached, no message is sent. Otherwise obj is the ID and the name joined by a
                // comma, for example "A1,Coat".
                ProductDetailsFragment.this.lockButtonClick();
                Message msg = Message.obtain();
                msg.what = 303;
                GoodsDetail goodsDetail = ContentRepository.getInstance().getProductDetail(mGoodsId);
                if (goodsDetail != null && goodsDetail.info != null) {
                    msg.obj = mGoodsId + "," + goodsDetail.info.goodsName;
                    ProductDetailsFragment.this.getNanoActivity().mainHandler.sendMessage(msg);
                }
            }
        };

        mAdapter.getButtonsPayload().openClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to GoodsDescriptionFragment
                String goodsId = mGoodsId;
                // mGoodsId was already replaced in onCreateView, so this repeats the same fallback
                // check for this handler.
                if (TextUtils.isEmpty(goodsId) || TextUtils.equals(mGoodsId, "dummy")) {
                    goodsId = "9999171152081";
                }
                if (ProductDetailsFragment.this.buttonClickLocked) {
                    return;
                }
                ProductDetailsFragment.this.lockButtonClick();
                // The cached detail, which may be null if loading has not finished, is handed to
                // GoodsDescriptionFragment through its field, not through the arguments.
                GoodsDetail goodsDetail = ContentRepository.getInstance().getProductDetail(goodsId);
                GoodsDescriptionFragment fragment = new GoodsDescriptionFragment();
                fragment.goodsDetail = goodsDetail;
                Bundle params = new Bundle();
                params.putInt("BUNDLE_ID_ANIMATION", 1);
                fragment.setArguments(params);
                ProductDetailsFragment.this.showFragment(fragment, true);
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_ITEM_DETAIL_BTN_CLICK, null, null);
                AnalyticsTracker.instance.track("detail_btn_click", null);
            }
        };
        //クリック:サイズボタン
        mAdapter.getButtonsPayload().secondClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String goodsId = mGoodsId;
                if (TextUtils.isEmpty(goodsId) || TextUtils.equals(mGoodsId, "dummy")) {
                    goodsId = "9999171152081";
                }
                if (ProductDetailsFragment.this.buttonClickLocked) {
                    return;
                }
                // The size tap opens the measurement screen for the ID and then sends the Karte
                // and analytics events.
                ProductDetailsFragment.this.lockButtonClick();
                ProductDetailsFragment.this.showGoodsMeasure(goodsId);
                KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_ITEM_SIZE_BTN_CLICK, null, null);
                AnalyticsTracker.instance.track("size_btn_click", null);
            }
        };

        // Same get-or-create pattern as ITEM_LIST, here for the SCENE payload.
        ProductDetailAdapter.ScenePayloadMarker sceneListener = new ProductDetailsCallback(this);
        ProductDetailAdapter.ViewType sceneType = ProductDetailAdapter.ViewType.SCENE;
        ProductDetailAdapter.SceneHolder.ScenePayload sceneListeners;
        if (mAdapter.payloads_.containsKey(sceneType)) {
            sceneListeners = (ProductDetailAdapter.SceneHolder.ScenePayload) mAdapter.payloads_.get(sceneType);
        } else {
            sceneListeners = new ProductDetailAdapter.SceneHolder.ScenePayload();
            mAdapter.payloads_.put(sceneType, sceneListeners);
        }
        sceneListeners.marker = sceneListener;

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.product_detail_recycler_view);
        // There are two spans, which is why the position arrays below have length 2.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, the many notifyItemChanged calls rebind rows in place with no
        // change animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // At the moment, do nothing()
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int[] firstTimes = new int[2];
                // Only the first span's first visible position is used; any value above 0 shows
                // the scroll-to-top button.
                int first = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(firstTimes)[0];
                ProductDetailsFragment.this.updateTopButton(first);
            }
        });

        // Returning false lets the RecyclerView still scroll; the touch is only forwarded to
        // onScrollTouch.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ProductDetailsFragment.dispatchScrollTouch(ProductDetailsFragment.this, motionEvent);
                return false;
            }
        });
        mContentView = rootView.findViewById(R.id.goods_scrollView);
        mBottomBar = rootView.findViewById(R.id.bottom_bar);
        // The retry button is wired before loadGoodsDetail runs, and so are mContentView and
        // mBottomBar, which that call's setSectionVisibility uses.
        mBottomBar.findViewById(R.id.btn_cart_again).setOnClickListener(this);
        loadGoodsDetail();
        mCartButton = rootView.findViewById(R.id.btn_cart);
        mCartButton.setOnClickListener(this);
        mFittingButton = rootView.findViewById(R.id.btn_go_pick_up);
        mFittingButton.setOnClickListener(this);

        // getDimension returns pixels, so topOffset can be used directly as an ABSOLUTE
        // translation.
        topOffset = (int) getContext().getResources().getDimension(R.dimen.toolbar_height_small);
        // Puts the cart and fitting buttons at the offset that matches the current navigation
        // state, without animation.
        animateToolbar(getNanoActivity().isGlobalNaviShown(), false);
        mScrollTopButton = rootView.findViewById(R.id.scroll_top_button);
        // Hidden until scrolling or onResume reports a first visible position above 0.
        mScrollTopButton.setVisibility(View.GONE);
        // The coach callbacks are created here; only the all-hidden branch of
        // setSectionVisibility, and coach dismissals, use them.
        mCoachFlowCallback = new FlowCoachCallback();
        mCoachEmptyCallback = new EmptyCoachCallback();
        mCoachChatCallback = new ChatCoachCallback();
        progressView = rootView.findViewById(R.id.progress_bar_container);
        return rootView;
    }

    @Override
    public void onPause() {
        // The callback is removed here, so favorite changes stop rebinding rows while the fragment
        // is paused.
        super.onPause();
        GoodsFavoriteManager.getInstance().queryCallbacks.remove(mFavoriteQueryCallback);
        // The navigation state at pause time is what reload and setPanelVisible restore later.
        mIsSaveGlobalNavi = getNanoActivity().isGlobalNaviShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        int position = 0;
        // When a banner holder exists, its pager's current page is read and the same page is set
        // again.
        RecyclerView.ViewHolder tempHolder = mAdapter.bannerHolder_;
        if (tempHolder != null) {
            position = ((ViewPager) tempHolder.itemView.findViewById(R.id.pager)).getCurrentItem();
        }
        tempHolder = mAdapter.bannerHolder_;
        if (tempHolder != null) {
            ((ViewPager) tempHolder.itemView.findViewById(R.id.pager)).setCurrentItem(position);
        }
        // A new callback each time, paired with the removal in onPause, so only one stays
        // registered per resume.
        mFavoriteQueryCallback = new FavoriteQueryCallback();
        GoodsFavoriteManager.getInstance().queryCallbacks.add(mFavoriteQueryCallback);
        // Brings the scroll-to-top button in line with the list's current scroll position.
        updateTopButton(((StaggeredGridLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPositions(new int[2])[0]);

        boolean couponCoached = AppPreferences.isCoachCouponDone(mContext);
        CouponList coupons = ContentRepository.getInstance().listApi;

        // On resume only the coupon coach is offered, and only while coupons exist and it has not
        // been done. Its flow callback may then lead on to favorite and chat.
        if (!couponCoached && coupons != null && !coupons.coupons.isEmpty()) {
            getNanoActivity().showCoachCoupon(mCoachFlowCallback);
        }

        refreshVisibleItems();
    }

    // Rebinds the rows that are currently visible.
    public final void refreshVisibleItems() {
        // Takes the smallest first-visible position and the largest last-visible position across
        // both spans and rebinds every row between them. For example, firsts {0, 1} and lasts {7,
        // 8} give 0 and 8, and 0 becomes 1, so rows 1 to 8 are notified.
        if (mAdapter != null) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();

            int firstTimes[] = new int[2];
            int first = layoutManager.findFirstVisibleItemPositions(firstTimes)[0];
            int firstTimesBack = firstTimes[1];

            int lastTimes[] = new int[2];
            int last = layoutManager.findLastVisibleItemPositions(lastTimes)[0];
            int lastTimesBack = lastTimes[1];

            int firstIndex = firstTimes[0];
            if (firstIndex > firstTimes[1]) {
                firstIndex = firstTimes[1];
            }
            int lastIndex = lastTimes[0];
            if (lastIndex < lastTimes[1]) {
                lastIndex = lastTimes[1];
            }

            // Position 0 is never rebound by this method.
            if (firstIndex == 0) firstIndex = 1;

            for (int i = firstIndex; i <= lastIndex; i++) {
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    public final void updateTopButton(int offset) {
        // Any first visible position above 0 shows the button; position 0 or less hides it.
        mScrollTopButton.setVisibility((offset > 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onToggled(boolean open) {
        // Animates only when the requested state differs from the current navigation state.
        if (getNanoActivity().isGlobalNaviShown() == open)
            return;
        animateToolbar(open, true);
    }

    @Override
    public void onAction() {
        // Saves the current navigation state for later restores by reload and setPanelVisible.
        mIsSaveGlobalNavi = getNanoActivity().isGlobalNaviShown();
        new StringBuilder("mIsSaveGlobalNavi=").append(mIsSaveGlobalNavi).append(" this=").append(this).toString();
    }

    @Override
    public void reload() {
        new StringBuilder("mIsSaveGlobalNavi=").append(mIsSaveGlobalNavi).append(" this=").append(this).toString();
        // Restores the PRODUCT_DETAILS toolbar with the saved flag, and moves the buttons to match
        // without animation.
        getNanoActivity().setToolbarAndNavStateWithFlag(this, RenteNorToolbar.ToolbarState.PRODUCT_DETAILS, false, true, true, mIsSaveGlobalNavi);
        animateToolbar(mIsSaveGlobalNavi, false);
    }

    @Override
    public void loadPage(String url, String title) {

    }

    public final void animateToolbar(boolean open, boolean isAnimation) {
        // open moves the buttons from topOffset down to 0; closed moves them from 0 to topOffset.
        // For example, with topOffset 96 px and open false, both buttons end 96 px lower.
        TranslateAnimation animate = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.ABSOLUTE, open ? topOffset : 0,
                TranslateAnimation.ABSOLUTE, open ? 0 : topOffset);
        // Duration 0 puts the buttons at their final offset at once; fillAfter keeps that offset
        // after the animation ends.
        animate.setDuration(!isAnimation ? 0 : 100);
        animate.setFillAfter(true);
        mCartButton.startAnimation(animate);
        mFittingButton.startAnimation(animate);
    }

    public void loadGoodsDetail() {
        // The result callback is registered under the goods ID before requestGoodsDetails is
        // called below. The same listener object handles both failure and success.
        ContentRepository.getInstance().setShopListener(mGoodsId, new ContentRepository.ResultCallback2() {
            @Override
            public void onError() {
                // Results that arrive after the view is gone are dropped, so no view is touched.
                if (!ProductDetailsFragment.this.isViewAlive())
                    return;
                setSectionVisibility(false, false, true);
            }

            @Override
            public void onComplete(Object result) {
                String id = mGoodsId;
                // The result argument is ignored. The detail is read from the repository cache by
                // mGoodsId, and it is read before the liveness check.
                final GoodsDetail goodsDetail = ContentRepository.getInstance().getProductDetail(mGoodsId);
                if (!ProductDetailsFragment.this.isViewAlive())
                    return;
                // The styling button gets a listener only when styling lists exist. The SUMMARY
                // row is then rebound so it uses the new listener, which keeps the final
                // goodsDetail loaded here.
                if (goodsDetail != null && !goodsDetail.stylingLists.isEmpty()) {
                    mAdapter.getButtonsPayload().thirdClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ProductDetailsFragment.this.buttonClickLocked) {
                                return;
                            }
                            ProductDetailsFragment.this.lockButtonClick();
                            ProductDetailsFragment.this.showStylingDetail(goodsDetail.stylingLists);
                            KarteManager.instance.trackEvent(KarteManager.ScreenEvent.EVENT_ITEM_ITEM_STYLING);
                            AnalyticsTracker.instance.track("item_styling", null);
                        }
                    };
                    mAdapter.notifyItemChanged(mAdapter.indexOf(ProductDetailAdapter.ViewType.SUMMARY));
                }

                // The fitting button is shown only when the flag equals "1"; a null detail or null
                // info hides it.
                if (goodsDetail != null && goodsDetail.info != null && goodsDetail.info.enableFittingFlg.equals("1")) {
                    mFittingButton.setVisibility(View.VISIBLE);
                } else {
                    mFittingButton.setVisibility(View.GONE);
                }

                ProductDetailsFragment fragment = ProductDetailsFragment.this;
                GoodsDetail.GoodsInfo info = goodsDetail == null ? null : goodsDetail.info;
                boolean goodsDetailLoaded;
                // The content path needs info with a non-empty goods code. Otherwise
                // goodsDetailLoaded stays false and only the bottom bar is shown below.
                if (info != null && !TextUtils.isEmpty(info.goods)) {
                    // A new TitleItem is made on each successful load; the stock click handler
                    // reads its goodsInfo.
                    fragment.mTitleItem = new TitleItem();
                    fragment.mTitleItem.goodsInfo = goodsDetail.info;
                    ArrayList<GoodsDetail.GoodsPicture> mediaInfos = goodsDetail.goodPictures;
                    int size = mediaInfos.size();
                    for (int i = 0; i < size; i++) {
                        GoodsDetail.GoodsPicture media = mediaInfos.get(i);
                        // Only media of type "B" or "I" is used. pickup "0" keeps an item out
                        // of the banner pager. A product row needs both a code and a text
                        // (comment1), so one media item can feed both lists.
                        if (TextUtils.equals(media.type, "B") || TextUtils.equals(media.type, "I")) {
                            media.toString();
                            if (!TextUtils.equals(media.pickup, "0")) {
                                fragment.aDetailItem.add(new DetailItem(media));
                            }
                            if (!TextUtils.isEmpty(media.itemNum) && !TextUtils.isEmpty(media.comment1)) {
                                media.toString();
                                fragment.aProductItem.add(new ProductItem(media));
                            }
                        }
                    }
                    // The product items are sorted with ProductItemComparator before any row is
                    // built, so the ITEM_LIST rows follow that order.
                    Collections.sort(fragment.aProductItem, new ProductItemComparator(fragment));
                    for (int i = 0; i < fragment.aProductItem.size(); i++) {
                        String sortKey = fragment.aProductItem.get(i).picture.seq;
                    }
                    // The first SKU that has both an arrival month and an arrival part sets the
                    // title's arrival fields; later SKUs are ignored.
                    for (int i = 0; i < goodsDetail.goodsSkuLists.size(); i++) {
                        GoodsDetail.GoodsSku arrival = goodsDetail.goodsSkuLists.get(i);
                        if (!TextUtils.isEmpty(arrival.arrivalPlanYm) && !TextUtils.isEmpty(arrival.arrivalPlanPart)) {
                            fragment.mTitleItem.arrivalMonth = arrival.arrivalPlanYm;
                            fragment.mTitleItem.arrivalTerm = arrival.arrivalPlanPart;
                            break;
                        }
                    }
                    // Arrival term code: 0 = early, 1 = middle, 2 = late in the month
                    if (!TextUtils.isEmpty(fragment.mTitleItem.arrivalMonth) && !TextUtils.isEmpty(fragment.mTitleItem.arrivalTerm)) {
                        if (TextUtils.equals(fragment.mTitleItem.arrivalTerm, "0")) {
                            fragment.mTitleItem.arrivalTerm = "\u4e0a\u65ec";
                        } else if (TextUtils.equals(fragment.mTitleItem.arrivalTerm, "1")) {
                            fragment.mTitleItem.arrivalTerm = "\u4e2d\u65ec";
                        } else if (TextUtils.equals(fragment.mTitleItem.arrivalTerm, "2")) {
                            fragment.mTitleItem.arrivalTerm = "\u4e0b\u65ec";
                        } else {
                            // Any other term code clears both fields. For example, part "3" leaves
                            // arrivalMonth and arrivalTerm as "".
                            fragment.mTitleItem.arrivalMonth = "";
                            fragment.mTitleItem.arrivalTerm = "";
                        }
                    }
                    // The banner pager is built over aDetailItem, with the callback and listener
                    // that handle banner taps on this fragment.
                    fragment.mBannerAdapter = new BannerPagerAdapter(fragment, fragment.aDetailItem);
                    fragment.mBannerAdapter.bannerCallback = new ProductDetailsCallback(fragment);
                    fragment.mBannerAdapter.bannerListener = new ProductDetailsListener(fragment);

                    ProductDetailAdapter adapter = fragment.mAdapter;
                    ProductDetailAdapter.ViewType mainType = ProductDetailAdapter.ViewType.MAIN;
                    Logger.log("o3", "");
                    // indexOf returns Integer.MAX_VALUE when no entry of that type exists. In
                    // that case a new entry is created at getStartPosition for the type, so each
                    // section is reused rather than duplicated on reload.
                    int mainPosition = adapter.indexOf(mainType);
                    ProductDetailAdapter.BannerHolder.BannerData mainData;
                    if (mainPosition != Integer.MAX_VALUE) {
                        mainData = (ProductDetailAdapter.BannerHolder.BannerData) adapter.items_.get(mainPosition).payload;
                    } else {
                        ProductDetailAdapter.ItemEntry entry = adapter.new ItemEntry<>();
                        mainData = new ProductDetailAdapter.BannerHolder.BannerData();
                        entry.payload = mainData;
                        entry.type = mainType;
                        mainPosition = adapter.getStartPosition(mainType);
                        adapter.items_.add(mainPosition, entry);
                    }
                    // The MAIN entry, reused or newly inserted, gets the new banner adapter and is
                    // rebound, and then the visible rows are refreshed.
                    mainData.adapter = fragment.mBannerAdapter;
                    adapter.notifyItemChanged(mainPosition);
                    fragment.refreshVisibleItems();

                    ProductDetailAdapter.ViewType goodsType = ProductDetailAdapter.ViewType.GOODS;
                    int goodsPosition = adapter.indexOf(goodsType);
                    ProductDetailAdapter.GoodsHolder.GoodsData goodsData;
                    if (goodsPosition != Integer.MAX_VALUE) {
                        goodsData = (ProductDetailAdapter.GoodsHolder.GoodsData) adapter.items_.get(goodsPosition).payload;
                    } else {
                        ProductDetailAdapter.ItemEntry entry = adapter.new ItemEntry<>();
                        goodsData = new ProductDetailAdapter.GoodsHolder.GoodsData();
                        entry.payload = goodsData;
                        entry.type = goodsType;
                        goodsPosition = adapter.getStartPosition(goodsType);
                        adapter.items_.add(goodsPosition, entry);
                    }
                    // The GOODS row shows the TitleItem built above, including the arrival text.
                    goodsData.title = fragment.mTitleItem;
                    adapter.notifyItemChanged(goodsPosition);

                    // Replace the item list rows with the sorted product items
                    List<ProductItem> productItems = fragment.aProductItem;
                    ProductDetailAdapter.ViewType itemListType = ProductDetailAdapter.ViewType.ITEM_LIST;
                    Iterator<ProductDetailAdapter.ItemEntry> iterator = adapter.items_.iterator();
                    // Every ITEM_LIST entry is removed. The removal is reported as one block
                    // starting at removeStart, so those entries are treated as contiguous. Nothing
                    // is removed or reported when getStartPosition yields Integer.MAX_VALUE.
                    int removeStart = adapter.getStartPosition(itemListType);
                    if (removeStart != Integer.MAX_VALUE) {
                        int removed = 0;
                        while (iterator.hasNext()) {
                            if (iterator.next().type == itemListType) {
                                iterator.remove();
                                removed++;
                            }
                        }
                        adapter.notifyItemRangeRemoved(removeStart, removed);
                    }
                    // The rows are inserted one after another from the type's start position. For
                    // example, start 3 with 4 items fills positions 3 to 6, insertPosition ends at
                    // 7, and the range reported is 7 - 4 = 3 with a count of 4.
                    int insertPosition = adapter.getStartPosition(itemListType);
                    int itemCount = productItems.size();
                    for (int i = 0; i < itemCount; i++) {
                        ProductItem productItem = productItems.get(i);
                        ProductDetailAdapter.ItemEntry entry = adapter.new ItemEntry<>();
                        ProductDetailAdapter.InfoHolder.InfoData itemData = new ProductDetailAdapter.InfoHolder.InfoData();
                        itemData.product = productItem;
                        // Only the final product row is flagged showDivider, which hides its
                        // divider; with no products, no row is added.
                        if (i == itemCount - 1) {
                            itemData.showDivider = true;
                        } else {
                            itemData.showDivider = false;
                        }
                        entry.payload = itemData;
                        entry.type = itemListType;
                        adapter.items_.add(insertPosition, entry);
                        insertPosition++;
                    }
                    adapter.notifyItemRangeInserted(insertPosition - itemCount, itemCount);

                    ProductDetailAdapter.ViewType naviType = ProductDetailAdapter.ViewType.GLOBALNAVI;
                    int naviPosition = adapter.indexOf(naviType);
                    // The GLOBALNAVI entry has no payload; it is created once and rebound on each
                    // load.
                    if (naviPosition == Integer.MAX_VALUE) {
                        ProductDetailAdapter.ItemEntry entry = adapter.new ItemEntry<>();
                        entry.type = naviType;
                        naviPosition = adapter.getStartPosition(naviType);
                        adapter.items_.add(naviPosition, entry);
                    }
                    adapter.notifyItemChanged(naviPosition);

                    ArrayList<GoodsDetail.Scene> scenes = goodsDetail.sceneLists;
                    ProductDetailAdapter.ViewType sceneType = ProductDetailAdapter.ViewType.SCENE;
                    // With no scenes, no SCENE entry is created or updated; an entry from an
                    // earlier load stays as it was. COORDINATE below follows the same rule.
                    if (scenes.size() > 0) {
                        int scenePosition = adapter.indexOf(sceneType);
                        ProductDetailAdapter.SceneHolder.SceneData sceneData;
                        if (scenePosition != Integer.MAX_VALUE) {
                            sceneData = (ProductDetailAdapter.SceneHolder.SceneData) adapter.items_.get(scenePosition).payload;
                        } else {
                            ProductDetailAdapter.ItemEntry entry = adapter.new ItemEntry<>();
                            sceneData = new ProductDetailAdapter.SceneHolder.SceneData();
                            entry.payload = sceneData;
                            entry.type = sceneType;
                            scenePosition = adapter.getStartPosition(sceneType);
                            adapter.items_.add(scenePosition, entry);
                        }
                        sceneData.scenes = scenes;
                        adapter.notifyItemChanged(scenePosition);
                    }

                    List coordinates = goodsDetail.coordinateLists;
                    ProductDetailAdapter.ViewType coordinateType = ProductDetailAdapter.ViewType.COORDINATE;
                    if (!coordinates.isEmpty()) {
                        int coordinatePosition = adapter.indexOf(coordinateType);
                        ProductDetailAdapter.CoordinateHolder.CoordinatePayload coordinateData;
                        if (coordinatePosition != Integer.MAX_VALUE) {
                            coordinateData = (ProductDetailAdapter.CoordinateHolder.CoordinatePayload) adapter.items_.get(coordinatePosition).payload;
                        } else {
                            ProductDetailAdapter.ItemEntry entry = adapter.new ItemEntry<>();
                            coordinateData = new ProductDetailAdapter.CoordinateHolder.CoordinatePayload();
                            entry.payload = coordinateData;
                            entry.type = coordinateType;
                            coordinatePosition = adapter.getStartPosition(coordinateType);
                            adapter.items_.add(coordinatePosition, entry);
                        }
                        coordinateData.coordinates = coordinates;
                        adapter.notifyItemChanged(coordinatePosition);
                    }
                    // Success hides all three sections, which starts the coach chain in
                    // setSectionVisibility.
                    fragment.setSectionVisibility(false, false, false);
                    goodsDetailLoaded = true;
                } else {
                    goodsDetailLoaded = false;
                }

                // Also covers a null detail or missing info: only the bottom bar with the retry
                // button is shown.
                if (!goodsDetailLoaded) {
                    setSectionVisibility(false, false, true);
                }
                // The view-item event is sent whenever a detail exists, even when the title check
                // above failed.
                if (goodsDetail != null) {
                    JSONObject params = KarteManager.instance.buildItemJson(goodsDetail, selectedColorCode);
                    KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_ITEM_DETAIL, goodsDetail.info != null ? goodsDetail.info.goodsName : "", params);
                }
            }
        });

        // A stored member's non-empty issue and expire dates replace the default start and end
        // strings; with no member, both defaults are sent.
        MemberInfo memberInfo = StoreHolder.getStore();
        String start = "10";
        String end = "6";
        if (memberInfo != null) {
            if (!TextUtils.isEmpty(memberInfo.issueDate)) {
                start = memberInfo.issueDate;
            }
            if (!TextUtils.isEmpty(memberInfo.expireDate)) {
                end = memberInfo.expireDate;
            }
        }
        // Sent through the application's shared request queue; the answer comes back through the
        // callback registered above.
        ContentRepository.getInstance().requestGoodsDetails(((RenteNorApplication) getNanoActivity().getApplication()).getRequestQueue(), mGoodsId, start, end);
        // The loading state shows the content and progress views and hides the bottom bar until
        // onError or onComplete changes it.
        setSectionVisibility(true, true, false);
    }

    /**
     * Reacts to every favorite change, for any goods ID and whether added or removed, by rebinding
     * this fragment's visible rows.
     */
    public class FavoriteQueryCallback implements GoodsFavoriteManager.QueryCallback {
        @Override
        public void onFavoriteChanged(boolean added, String goodsId) {
            ProductDetailsFragment.onFavoriteChanged(ProductDetailsFragment.this);
        }
    }
}
