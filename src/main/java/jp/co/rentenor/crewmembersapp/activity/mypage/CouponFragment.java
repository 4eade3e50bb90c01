/*
 * Shows the member's coupon list inside this screen by borrowing a CouponListLayout owned by the
 * host activity, and opens a detail screen for a coupon when its code or barcode is tapped.
 * Pull-to-refresh first attaches upListener to the list and then asks the activity to reload the
 * members card. The CouponRefreshListener callbacks then detach it, stop the spinner, remove the
 * overlay and leave pulling enabled only after a failed load. A flag in the arguments makes
 * onCreateView start that refresh at once behind an overlay. Screen views are sent to Karte and
 * analytics from setPanelVisible and reload.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.coordinate.model.CouponList;
import app.ui.listener.CouponRequestCallback;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CouponItemView;
import jp.co.rentenor.crewmembersapp.widget.CouponListLayout;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * クーポンFragment
 */
public class CouponFragment extends RenteNorFragment implements View.OnClickListener{

    /**
     * Filled from the activity window's default display in onCreateView.
     */
    public DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Activity-owned layout, taken only while this field is null, so this fragment keeps the same
     * instance and listener for its whole lifetime.
     */
    public CouponListLayout couponList;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Receives code, barcode and use taps from the shared list; attached once, together with
     * couponList.
     */
    public CouponListListener couponListener;

    //プルリフレッシュリスナー
    public CouponRefreshListener upListener;

    /**
     * Applies the NONE toolbar state and records the coupon screen view; hideSplash is only
     * logged.
     */
    @Override
    public void setPanelVisible(boolean hideSplash) {
        n.a.a.a("hideSplash=" + hideSplash);
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_COUPON, null, null);
        AnalyticsTracker.instance.track("mypage_coupon_view", null);
    }

    /**
     * rootView is used right after the super call, so the base class must have prepared it by
     * then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //ピクセル密度の計測
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //各レイアウト初期化
        ViewGroup couponView = (ViewGroup)rootView.findViewById(R.id.content_layout);
        // Only the first view creation wires the shared list, its listener and the pull-to-refresh
        // settings.
        if(couponList == null){
            couponList = getNanoActivity().couponListLayout;
            couponListener = new CouponListListener();
            couponList.setOnCouponListListener(couponListener);
            couponView.addView(couponList);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
            // refreshListener is set when the fragment is constructed, so it is never null here.
            refreshLayout.setOnRefreshListener(refreshListener);
            refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.md_colors));
            // Pulling starts enabled only if the list currently shows its error text.
            refreshLayout.setEnabled(couponList.getShowErrorText());
        }

        //ボタンイベントの設定
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);
        rootView.findViewById(R.id.close_button).setOnClickListener(this);

        // Must exist before the forced refresh below, because onRefresh hands upListener to the
        // list.
        upListener = new CouponRefreshListener();


        //データを更新するチェック
        Bundle bundle = getArguments();
        if(bundle != null){
            // When the caller asks for fresh data, the load starts now and the overlay stays up
            // until CouponRefreshListener reports success or cancel.
            if(bundle.getBoolean("BUNDLE_ID_UPDATE_DATA", false)){
                n.a.a.a("update data");
                refreshListener.onRefresh();
                showOverlay();
            }
        }

        return rootView;
    }

    /**
     * Re-applies the toolbar state and sends the same screen events as setPanelVisible.
     */
    @Override
    public void reload() {
        n.a.a.a("");
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);

        //KARTEイベントを送信
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_MYPAGE_COUPON, null, null);
        //Analyticsのタグを送信
        AnalyticsTracker.instance.track("mypage_coupon_view", null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_coupon;
    }

    /**
     * Taps are ignored unless this fragment is the current one; the close button acts as a back
     * press.
     */
    @Override
    public void onClick(View v) {
        if(!isCurrentFragment()) {
            n.a.a.f("no show Fragment");
            return;
        }
        if(v.getId() == R.id.close_button){
            getNanoActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes the shared list out of this view's container and clears its up listener, so a refresh
     * finishing later does not reach this fragment's handlers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup couponView = (ViewGroup)rootView.findViewById(R.id.content_layout);
        couponView.removeAllViews();
        //リスナーの削除
        couponList.setOnUpListener(null);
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
     * Only logs the queries; nothing is loaded.
     */
    @Override
    public void loadPage(String query1, String query2) {
        n.a.a.a("startCustomScheme query1=" + query1 + " query2=" + query2);
    }

    @Override
    public void onAction() {
        n.a.a.a("");
    }

    /**
     * Routes taps on a coupon row to the matching detail fragment, passing the coupon's event
     * string as the key.
     */
    public class CouponListListener implements CouponListLayout.OnCouponListListener {

        /**
         * Opens CouponOnlineFragment; for an event "abc" the tag becomes
         * "CouponOnlineFragment:abc". The return value of getNextCounter is not used.
         */
        @Override
        public void onCodeClicked(CouponListLayout couponListLayout, CouponItemView couponItemView) {

            if(!isCurrentFragment()) {
                n.a.a.f("no show Fragment");
                return;
            }
            //クーポンオンライン画面へ遷移
            CouponList.Coupon coupon = couponItemView.getItem();

            CouponFragment fragment = CouponFragment.this;

            String couponEvent = coupon.event;
            if(fragment.getNanoActivity() != null) {
                fragment.getNanoActivity().getNextCounter();

                String uniqueTag = CouponOnlineFragment.class.getSimpleName() + ":" + couponEvent;
                Fragment toFragment = new CouponOnlineFragment();

                //バンドルにイベントを入れる
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_ID_TAG", uniqueTag);
                bundle.putString("BUNDLE_COUPON_EVENT",couponEvent);
                toFragment.setArguments(bundle);

                // getArguments returns the same bundle that was just set, so the animation value 2
                // is added next to the tag and event.
                bundle = toFragment.getArguments();
                bundle.putInt("BUNDLE_ID_ANIMATION", 2);
                toFragment.setArguments(bundle);

                fragment.showFragment(toFragment, true);
            }
        }

        /**
         * Same steps as onCodeClicked, but opens CouponShopFragment with a "CouponShopFragment:"
         * tag.
         */
        @Override
        public void onBarcodeClicked(CouponListLayout couponListLayout, CouponItemView couponItemView) {

            if(!isCurrentFragment()) {
                n.a.a.f("no show Fragment");
                return;
            }

            //クーポンショップへ遷移
            CouponList.Coupon coupon = couponItemView.getItem();

            CouponFragment fragment = CouponFragment.this;
            String couponEvent = coupon.event;
            if(fragment.getNanoActivity() != null) {
                fragment.getNanoActivity().getNextCounter();

                String uniqueTag = CouponShopFragment.class.getSimpleName() + ":" + couponEvent;
                Fragment toFragment = new CouponShopFragment();

                //バンドルにイベントを入れる
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_ID_TAG", uniqueTag);
                bundle.putString("BUNDLE_COUPON_EVENT",couponEvent);
                toFragment.setArguments(bundle);

                bundle = toFragment.getArguments();
                bundle.putInt("BUNDLE_ID_ANIMATION", 2);
                toFragment.setArguments(bundle);

                fragment.showFragment(toFragment, true);
            }
        }

        /**
         * Does nothing beyond the current-fragment check.
         */
        @Override
        public void onUseClicked(CouponListLayout couponListLayout, CouponItemView couponItemView) {
            if(!isCurrentFragment()) {
                n.a.a.f("no show Fragment");
                return;
            }
        }
    }

    /**
     * The up listener is attached before the request so the result reaches CouponRefreshListener;
     * loadMembersCard gets a CouponRequestCallback wrapping the list.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            //リクエスト前にリスナーをセット
            couponList.setOnUpListener(upListener);
            couponList.activity.loadMembersCard(new CouponRequestCallback(couponList));
        }
    };

    /**
     * Both outcomes detach themselves, stop the spinner and remove the overlay; they differ only
     * in whether pulling stays enabled.
     */
    public class CouponRefreshListener implements CouponListLayout.OnUpListener{

        @Override
        public void onSuccess() {
            n.a.a.a("onSuccess");

            couponList.setOnUpListener(null);

            refreshLayout.setRefreshing(false);
            //エラーの時だけ有効になる
            refreshLayout.setEnabled(false);

            removeOverlay();
        }

        @Override
        public void onUpCanceled() {
            n.a.a.a("onFail");

            couponList.setOnUpListener(null);

            refreshLayout.setRefreshing(false);
            //エラーの時だけ有効になる
            refreshLayout.setEnabled(true);

            removeOverlay();
        }
    }
}
