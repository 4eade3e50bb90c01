/*
 * Shows the virtual-fitting cart as a list that is fetched from CartSession each time onCreateView
 * runs. loadCart covers the screen with an overlay. On success it fills the adapter, sets the cart
 * badge and the toolbar fitting badge, and switches between the list and the empty layout; on
 * failure it shows a zero badge and the empty layout. The close and checkout buttons, Back and
 * view destruction all pop the activity's back stack, and checkout then opens the cart web view.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.listeners.ConfirmErrorDialogFragment;
import app.coordinate.model.StatusListResponse;
import app.data.AnalyticsTracker;
import app.data.CartSession;
import app.data.ContentRepository;
import app.data.KarteManager;
import app.home.adapter.GoodsListAdapter;

import java.util.Collections;
import java.util.List;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * FittingCartFragment
 * バーチャルフィッティングのカートを表示するフラグメント。
 */
public class FittingCartFragment extends RenteNorFragment {

    public RecyclerView recyclerView;
    public GoodsListAdapter cartAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_fitting_cart;
    }

    @Override
    public void setPanelVisible(boolean visible) {
        // 何もしない
    }

    @Override
    public void loadPage(String categoryId, String page) {

    }

    @Override
    public void reload() {

    }

    @Override
    public void onAction() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = rootView.findViewById(R.id.cart_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts from an empty list and is filled only when loadCart succeeds.
        cartAdapter = new GoodsListAdapter(Collections.emptyList(), this);
        recyclerView.setAdapter(cartAdapter);

        // 決済ボタン
        View purchase = rootView.findViewById(R.id.layout_cart_purchase);
        // The method reference sends checkout taps to onCheckoutClick.
        purchase.setOnClickListener(this::onCheckoutClick);
        // 閉じるボタン
        View close = rootView.findViewById(R.id.layout_cart_close);
        // Closing only pops the back stack; the boolean result is ignored.
        close.setOnClickListener((View v) -> onBackPressed());

        // ----- cart content ----
        // カートのアイコン
        rootView.findViewById(R.id.layout_cart_icon).setVisibility(View.VISIBLE);
        // バッジの数字
        rootView.findViewById(R.id.layout_cart_icon_badge).setVisibility(View.GONE);
        // バッジ
        rootView.findViewById(R.id.layout_cart_icon_on).setVisibility(View.GONE);
        // 初期表示の切り替え
        rootView.findViewById(R.id.layout_cart_content).setVisibility(View.GONE);
        // Before the load finishes, the list is visible while the content frame, the empty layout,
        // the badge and its highlight are hidden.
        rootView.findViewById(R.id.cart_recycler).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_cart_origin_empty).setVisibility(View.GONE);
        // load cart 取得
        loadCart();
        // ----- cart content ----

        // KARTE send event
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_TRYING_SIMPLE_CART,null,null);
        // AnalyticsTracker
        AnalyticsTracker.instance.track("trying_simple_cart_view",
                null);

        return rootView;
    }

    /**
     * Static entry point that runs loadCart again on the given fragment.
     */
    public static void reloadCart(FittingCartFragment fragment) {
        fragment.loadCart();
    }

    /**
     * カートの内容をロードする。
     */
    public final void loadCart() {
        // The overlay stays up until one of the two callbacks removes it.
        showOverlay();

        // カート情報のロード
        CartSession.getInstance().requestMembership(((RenteNorApplication) getActivity().getApplication()).getRequestQueue(),
                new ContentRepository.ResultCallback2() {
            @Override
            public void onComplete(Object data) {
                // data must be a StatusListResponse, or the cast throws. Its items replace any
                // left in the adapter from an earlier load.
                List items = ((StatusListResponse) data).items;
                // カートの一覧表示
                cartAdapter.items.clear();
                cartAdapter.items.addAll(items);
                cartAdapter.notifyDataSetChanged();

                // バッジの表示
                showCartBadge(FittingCartFragment.this, items.size());

                // 表示の切り替え
                setContentVisible(FittingCartFragment.this, !items.isEmpty());

                // The overlay comes down only after the list, badge and content visibility have
                // been updated.
                removeOverlay();

                // バーチャルフィッティングのアイコン表示
                RenteNorActivity activity = getNanoActivity();
                // The toolbar badge shows whether the cart has items. It is skipped when the
                // activity has no toolbar.
                boolean hasItems = !items.isEmpty();
                RenteNorToolbar toolbar = activity.toolbar;
                if (toolbar != null) {
                    toolbar.setShowFittingBadge(hasItems);
                }
            }

            @Override
            public void onError() {
                // On failure the badge shows 0 and the empty layout appears. The toolbar badge is
                // not changed.
                showCartBadge(FittingCartFragment.this, 0);
                setContentVisible(FittingCartFragment.this, Boolean.FALSE);
                removeOverlay();
            }
        });
    }

    /**
     * onCheckoutClick 決済ボタンのクリック処理
     *
     * @param v View
     */
    public void onCheckoutClick(View v) {

        // The cart sheet is popped before the web view opens, and only then is the event tracked.
        onBackPressed();
        // web view の切り替え
        getNanoActivity().openCartFragment(CartWebViewFragment.ProgressState.fitting, null);
        // AnalyticsTracker
        AnalyticsTracker.instance.track("trying_cart", null);

    }

    public static void showCartBadge(FittingCartFragment fragment, int count) {
        TextView badge = fragment.rootView.findViewById(R.id.layout_cart_icon_badge);
        badge.setText(String.valueOf(count));
        // The badge is shown for any count, including 0.
        badge.setVisibility(View.VISIBLE);
        // cart に強調フレームを表示する
        fragment.rootView.findViewById(R.id.layout_cart_icon_on).setVisibility(View.VISIBLE);
    }

    /**
     * visible is unboxed, so it must not be null.
     */
    public static void setContentVisible(FittingCartFragment fragment, Boolean visible) {
        RecyclerView recyclerView = fragment.rootView.findViewById(R.id.cart_recycler);
        FrameLayout cartContent = fragment.rootView.findViewById(R.id.layout_cart_content);
        LinearLayout cartOriginEmpty = fragment.rootView.findViewById(R.id.layout_cart_origin_empty);

        if (visible) {
            recyclerView.setVisibility(View.VISIBLE);
            cartContent.setVisibility(View.VISIBLE);
            cartOriginEmpty.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the list's space in the layout while the empty
            // layout is shown.
            recyclerView.setVisibility(View.INVISIBLE);
            cartContent.setVisibility(View.GONE);
            cartOriginEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * エラーダイアログの結果処理
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // If the extra is missing this reads as 0, which matches no handled id.
        final int errorId = data.getIntExtra("KEY_ERROR_ID", 0);

        // Only an OK result for error id 24 opens the cart page and closes this sheet.
        // showErrorDialog assigns id 24 to code 502.
        if (Activity.RESULT_OK == resultCode && errorId == 24) {
            // カートページを開く
            getNanoActivity().openCartSession("https://store.example/jp/fitting_cart/cart.aspx");
            // カートを閉じる
            onBackPressed();
        }
    }

    public static void showErrorDialog(FittingCartFragment parentFragment, String errCode) {

        int errorId;
        // errCode must not be null, because switching on a null String throws. For example, 501
        // gives 23, and any unlisted code such as 404 gives 21.
        switch (errCode) {
            case "500": errorId = 22; break;
            case "501": errorId = 23; break;
            case "502": errorId = 24; break;
            default:    errorId = 21; break;
        }
        FragmentManager fragmentManager = parentFragment.getNanoActivity().getSupportFragmentManager();
        ConfirmErrorDialogFragment errorDialogFragment = new ConfirmErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_ERROR_ID", errorId);
        errorDialogFragment.setArguments(args);
        // The target with request code 0 lets the dialog return its result to onActivityResult,
        // which does not check the request code.
        errorDialogFragment.setTargetFragment(parentFragment, 0);
        errorDialogFragment.show(fragmentManager, FittingCartFragment.class.getSimpleName());
    }

    @Override
    public boolean onBackPressed() {
        // 親Activityのバックスタックを戻す
        getNanoActivity().getSupportFragmentManager().popBackStack();
        // Returning true reports Back as handled.
        return true;
    }

    @Override
    public void showOverlay() {
        // overlayContainer is shown here, in addition to whatever the base class does.
        overlayContainer.setVisibility(View.VISIBLE);
        super.showOverlay();
    }

    @Override
    public void removeOverlay() {
        overlayContainer.setVisibility(View.GONE);
        super.removeOverlay();
    }

    @Override
    public void onDestroyView() {
        // The back stack is also popped when the view is destroyed, so the cart entry is removed
        // however the view is torn down.
        super.onDestroyView();
        // ビュー破棄時にバックスタックを戻す
        onBackPressed();
    }
}
