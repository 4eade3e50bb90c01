/*
 * Shows the member's chosen store in a StoreLocationLayout, taking the shop from three static
 * fields that saveShop fills and all instances share. When it is created with the update flag in
 * its arguments, it shows an overlay and starts a member card update. On success loadSavedShop
 * looks the member's store code up in ShopCache; if the cache has no name for it, the shop list is
 * fetched and shopListCallback finishes the job. Both paths end by removing the overlay, and a
 * failure also shows the error view; each callback unregisters itself after one answer, and
 * onDestroyView drops any registration still held.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.data.ShopCache;
import app.data.StoreHolder;
import app.member.MemberInfo;
import app.shop.Shop;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;
import jp.co.rentenor.crewmembersapp.widget.StoreLocationLayout;

import n.a.a;

public class MypageStoreLocationFragment extends RenteNorFragment implements View.OnClickListener {

    // マイストア
    public static String shopName = "東京店";
    public static String shopCode = "1";
    public static Shop shopInfo;

    public StoreLocationLayout storeLayout;
    public DisplayMetrics metrics = new DisplayMetrics();
    public BroadcastReceiver receiver = null;
    /**
     * Ends the shop list fetch started by mainActivityCallback. It clears ShopCache's listener
     * first, so later fetches are not routed here.
     */
    public ShopCache.ShopDataListener shopListCallback = new ShopCache.ShopDataListener() {
        @Override
        public void onShopDataLoaded(boolean isOk) {
            ShopCache shop = ShopCache.getInstance();
            getContext();
            shop.listener = null;
            if (isOk) {
                loadSavedShop(MypageStoreLocationFragment.this);
            } else {
                a.a("Shop List Update Error");
                // A failed fetch shows the error view; passing true makes it visible.
                setLoadingVisible(MypageStoreLocationFragment.this, true);
            }
            removeOverlay();
        }
    };

    public RenteNorActivity.MembersUpdateListener mainActivityCallback = new RenteNorActivity.MembersUpdateListener() {
        @Override
        public void onMembersUpdateFailed() {
            a.a("MembersCardUpdate Error");
            setLoadingVisible(MypageStoreLocationFragment.this, true);
            getNanoActivity().membersUpdateListeners.remove(mainActivityCallback);
            removeOverlay();
        }

        @Override
        public void onMembersUpdated() {
            // When the cache already knows the member's store, the layout is updated and the
            // overlay goes at once; otherwise the overlay stays until the shop list fetch answers.
            if (loadSavedShop(MypageStoreLocationFragment.this)) {
                removeOverlay();
            } else {
                a.a("Shop Data Update");
                ShopCache shop = ShopCache.getInstance();
                getContext();
                shop.listener = shopListCallback;
                shop.fetchShopData(getContext());
            }
            // The listener is removed in both branches, so it answers only one update.
            getNanoActivity().membersUpdateListeners.remove(mainActivityCallback);
        }
    };

    /**
     * Uses the member's street field as the shop code. It returns false when there is no member or
     * the cache has no non-empty name for that code, and then the static fields are left
     * untouched.
     */
    public static boolean loadSavedShop(MypageStoreLocationFragment frag) {
        MemberInfo item = StoreHolder.getStore();
        if (item != null) {
            String code = item.street;
            String name = ShopCache.getInstance().getShopName(code);
            if (!TextUtils.isEmpty(name)) {
                saveShop(name, code);
                frag.updateStoreLayout();
                return true;
            }
        }
        return false;
    }

    public static void setLoadingVisible(MypageStoreLocationFragment frag, boolean visible) {
        // The flag drives the error view: true makes it VISIBLE, false makes it GONE.
        frag.rootView.findViewById(R.id.store_location_error_view).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPanelVisible(boolean hideSplash) {
        a.a("hideSplash=" + hideSplash);

        getNanoActivity().setToolbarAndNavState(MypageStoreLocationFragment.this,
                RenteNorToolbar.ToolbarState.NONE, false, true);

        // Each show applies the current static shop again before the views update and the data
        // loads.
        updateStoreLayout();

        storeLayout.updateShopViews();

        storeLayout.loadShopData(false);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_MY_STORE, null, null);
        AnalyticsTracker.instance.track("mypage_my_store_view", null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getNanoActivity().membersUpdateListeners.remove(mainActivityCallback);
        ShopCache shop = ShopCache.getInstance();
        // The listener is cleared only while it is still this fragment's, so a listener another
        // screen installed stays in place.
        if (shop.listener == shopListCallback) {
            shop.listener = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // マイストアのデータを更新
        storeLayout.updateShopViews();

        StoreLocationLayout layout = storeLayout;
        // The chart's animation is restarted only when a selected shop is shown and the chart is
        // stopped.
        if (layout.hasShop
                && layout.shopSelected
                && layout.chart.isStopped()) {
            layout.chart.startAnimations();
        }
    }

    @Override
    public void reload() {
        a.a("");

        getNanoActivity().setToolbarAndNavState(MypageStoreLocationFragment.this,
                RenteNorToolbar.ToolbarState.NONE, false, true);

        updateStoreLayout();

        storeLayout.updateShopViews();

        storeLayout.loadShopData(false);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_MY_STORE, null, null);
        AnalyticsTracker.instance.track("mypage_my_store_view", null);
    }

    public static void saveShop(String shopName, String shopCode) {
        a.a("shopName=" + shopName + " shopCode=" + shopCode);
        MypageStoreLocationFragment.shopName = shopName;
        MypageStoreLocationFragment.shopCode = shopCode;
        // The Shop object comes from the cache by code and may be null if the cache lacks that
        // code.
        shopInfo = ShopCache.getInstance().getShopById(shopCode);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mypage_store_location;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless this fragment is the current one.
        if (getCurrentFragment() != this) {
            return;
        }

        if (v.getId() == R.id.nav_back_button) {
            getNanoActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        a.a("sShopName=" + shopName + "sShopCode=" + shopCode);

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        rootView.findViewById(R.id.nav_back_button).setOnClickListener(this);

        storeLayout = (StoreLocationLayout) rootView.findViewById(R.id.mypage_store_location_layout);
        storeLayout.setView(true);
        storeLayout.setShop(shopInfo);
        storeLayout.setOnClickListener(new StoreLocationLayout.ShopListener() {});

        Bundle bundle = getArguments();
        // Only the BUNDLE_ID_UPDATE_DATA flag starts an update. The listener is registered before
        // the update begins so the answer cannot be missed, and the overlay shown here is removed
        // by the callbacks.
        if (bundle != null && bundle.getBoolean("BUNDLE_ID_UPDATE_DATA", false)) {
            a.a("update data");
            getNanoActivity().addMembersUpdateListener(mainActivityCallback);
            getNanoActivity().startMembersCardUpdate();
            showOverlay();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if one was set, then nulled so it is not unregistered
        // twice.
        if (receiver != null) {
            removeOverlay();
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadPage(String from, String to) {
    }

    /**
     * Pushes the static shop into the layout; the shop may be null before any saveShop call.
     */
    public final void updateStoreLayout() {
        storeLayout.setShop(shopInfo);
    }

    @Override
    public void onAction() {
        a.a("");
    }
}
