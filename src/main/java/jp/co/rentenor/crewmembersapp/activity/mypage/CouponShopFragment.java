/*
 * Shows one coupon for in-shop use, looked up by the event string passed in the
 * "BUNDLE_COUPON_EVENT" argument. It is always bound in BARCODE mode, whatever its className. The
 * barcode image comes from a bitmap held by the host activity. Remarks go into the second term
 * field when the explanation area exists. The item listener callbacks only check whether this
 * fragment is current.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.ContentRepository;
import app.coordinate.model.CouponList;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CouponItemView;
import jp.co.rentenor.crewmembersapp.widget.CouponListLayout;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * クーポンのショップ部分
 */
public class CouponShopFragment extends RenteNorFragment implements View.OnClickListener{

    /**
     * Simple class name.
     */
    public static final String TAG = CouponShopFragment.class.getSimpleName();

    /**
     * Activity captured in onCreateView.
     */
    public Context context;
    public DisplayMetrics metrics = new DisplayMetrics();

    public String couponEvent;

    @Override
    public void setPanelVisible(boolean hideSplash) {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);
    }

    /**
     * Arguments are read without a null check; CouponFragment's barcode handler always sets them
     * with this key.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //アクティビティを取得
        context = getActivity();

        //ピクセル密度の計測
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //クーポンIDを受け取る
        Bundle bundle = getArguments();

        //イベントを取得
        couponEvent = bundle.getString("BUNDLE_COUPON_EVENT");

        //タイトルの設定
        TextView titleText = (TextView)rootView.findViewById(R.id.title_text);
        titleText.setText(fragmentTitle);

        //ボタンイベントの設定
        rootView.findViewById(R.id.close_button).setOnClickListener(this);

        //クーポンビューの設定
        CouponItemView couponItemView = (CouponItemView) rootView.findViewById(R.id.coupon_item);

        // A null or empty event hides the coupon view and skips the lookup.
        if(TextUtils.isEmpty(couponEvent)){
            //クーポンを表示しない
            couponItemView.setVisibility(View.GONE);
        }else{
            couponItemView.setVisibility(View.VISIBLE);

            //アイテムを取得
            CouponList.Coupon coupon = ContentRepository.getInstance().listApi.findCoupon(couponEvent);

            CouponShopItemListener couponItemListener = new CouponShopItemListener();

            // The action type is fixed to BARCODE here, unlike the online screen, which derives it
            // from className.
            couponItemView.bind(CouponListLayout.LayoutMode.ALL, CouponItemView.ActionType.BARCODE,coupon);
            couponItemView.setOnCouponItemListener(couponItemListener);

            //バーコードのセット
            ImageView barcodeView = (ImageView)rootView.findViewById(R.id.barcode_view);
            // Shows whatever bitmap the activity holds when the view is created; it is not updated
            // later.
            barcodeView.setImageBitmap(getNanoActivity().barcodeBitmap);

            //有効期限などのテキストを更新
            if(!TextUtils.isEmpty(coupon.remarks) && rootView.findViewById(R.id.explain_code2_area)!=null){
                // Looked up from the root view, guarded by the explanation area being present and
                // the remarks being non-empty.
                TextView enableText = (TextView) rootView.findViewById(R.id.enable_term2);

                enableText.setText(coupon.remarks);
            }
        }

        return rootView;
    }

    /**
     * Re-applies the toolbar state only.
     */
    @Override
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_coupon_shop;
    }

    /**
     * Close tap acts as a back press, but only while this fragment is current.
     */
    @Override
    public void onClick(View v) {
        if (!isCurrentFragment()) {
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
     * Each callback only checks whether this fragment is current and then returns.
     */
    public class CouponShopItemListener implements CouponItemView.OnCouponItemListener {
        @Override
        public void onUseClicked(CouponItemView couponItemView) {
            if (!isCurrentFragment()) {
                String tag = TAG;
                return;
            }
        }

        @Override
        public void onCodeClicked(CouponItemView couponItemView) {
            if (!isCurrentFragment()) {
                String tag = TAG;
                return;
            }
        }

        @Override
        public void onBarcodeClicked(CouponItemView couponItemView) {
            if (!isCurrentFragment()) {
                String tag = TAG;
                return;
            }
        }
    }
}
