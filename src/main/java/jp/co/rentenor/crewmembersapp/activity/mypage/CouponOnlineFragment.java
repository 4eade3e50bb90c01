/*
 * Shows one coupon for online use, looked up by the event string passed in the
 * "BUNDLE_COUPON_EVENT" argument. The coupon's className picks the action type: the EC channel
 * code gives CODE, and anything else keeps CODE_NONE. The action type then decides which of two
 * explanation areas is shown and which term field receives the remarks. A use tap copies the
 * coupon code to the clipboard as plain text and shows a toast. An empty event hides the coupon
 * view and skips the lookup.
 */
package jp.co.rentenor.crewmembersapp.activity.mypage;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.data.ContentRepository;
import app.coordinate.model.CouponList;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CouponItemView;
import jp.co.rentenor.crewmembersapp.widget.CouponListLayout;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * クーポンのオンライン部分
 */
public class CouponOnlineFragment extends RenteNorFragment implements View.OnClickListener{

    /**
     * Simple class name.
     */
    public static final String TAG = CouponOnlineFragment.class.getSimpleName();

    /**
     * Activity captured in onCreateView; the use-tap handler needs it for the clipboard service
     * and the toast.
     */
    public Context context;
    public DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Key of the coupon shown, read from the arguments.
     */
    public String couponEvent;

    /**
     * Only applies the toolbar state; no screen events are sent here.
     */
    @Override
    public void setPanelVisible(boolean hideSplash) {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);
    }

    /**
     * Arguments are read without a null check; CouponFragment's handlers always set them with this
     * key.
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

        //クーポンのタイプ
        CouponItemView.ActionType actionType = CouponItemView.ActionType.CODE_NONE;


        //ビューのセット
        //ボタンイベントの設定
        rootView.findViewById(R.id.close_button).setOnClickListener(this);

        //クーポンビューの設定
        CouponItemView couponItemView = (CouponItemView) rootView.findViewById(R.id.coupon_item);

        // TextUtils.isEmpty is true for both null and "", so either hides the coupon.
        if(TextUtils.isEmpty(couponEvent)){
            //クーポンを表示しない
            couponItemView.setVisibility(View.GONE);
        }else{
            couponItemView.setVisibility(View.VISIBLE);

            //アイテムを取得
            CouponList.Coupon coupon = ContentRepository.getInstance().listApi.findCoupon(couponEvent);

            // A new listener is made each time the view is created and bound to this item view.
            CouponOnlineItemListener couponItemListener = new CouponOnlineItemListener();

            //レイアウトの設定
            //指定したイベントと等しいかを評価する
            if(TextUtils.equals(coupon.className, CouponList.ChannelType.EC.code)){
                actionType = CouponItemView.ActionType.CODE;
            }else if(TextUtils.equals(coupon.className, CouponList.ChannelType.EC_ONLY.code)){
                actionType = CouponItemView.ActionType.CODE_NONE;
            }else if(TextUtils.equals(coupon.className, CouponList.ChannelType.SHOP_EC.code)){
                actionType = CouponItemView.ActionType.CODE_NONE;
            }

            // Exactly one of the two explanation areas is visible: area 1 for CODE, area 2
            // otherwise.
            rootView.findViewById(R.id.explain_code1_area).setVisibility(actionType == CouponItemView.ActionType.CODE ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.explain_code2_area).setVisibility(actionType == CouponItemView.ActionType.CODE ? View.GONE : View.VISIBLE);

            //クーポンビューの初期化
            couponItemView.bind(CouponListLayout.LayoutMode.ALL, actionType,coupon);
            couponItemView.setOnCouponItemListener(couponItemListener);

            //有効期限などのテキストを更新
            if(!TextUtils.isEmpty(coupon.remarks)){
                TextView enableText;
                if(actionType == CouponItemView.ActionType.CODE){
                    enableText = (TextView) rootView.findViewById(R.id.explain_code1_area).findViewById(R.id.enable_term1);
                }else{
                    enableText = (TextView) rootView.findViewById(R.id.explain_code2_area).findViewById(R.id.enable_term2);
                }
                if(enableText != null){
                    enableText.setText(coupon.remarks);
                }
            }
        }

        // Applies the toolbar state once the view is built.
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);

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
        return R.layout.fragment_coupon_online;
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
     * Handles taps on the single coupon view; only a use tap has an effect.
     */
    public class CouponOnlineItemListener implements CouponItemView.OnCouponItemListener {

        /**
         * Copies the coupon's code to the primary clip and shows a short confirmation toast.
         */
        @Override
        public void onUseClicked(CouponItemView couponItemView) {
            if(!isCurrentFragment()) {
                String tag = TAG;
                return;
            }

            CouponList.Coupon coupon = couponItemView.getItem();

            //クリップボードにコードを保存
            ClipData.Item item = new ClipData.Item(coupon.code);
            String[] mimeType = new String[1];
            mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
            // The clip is labelled "text_data" and has the plain-text MIME type.
            ClipData clipData = new ClipData(new ClipDescription("text_data", mimeType), item);
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(clipData);

            //コピーが完了したら、トーストを表示
            Toast.makeText(context, R.string.text_copy_finish, Toast.LENGTH_SHORT).show();

        }

        /**
         * Does nothing beyond the current-fragment check.
         */
        @Override
        public void onCodeClicked(CouponItemView couponItemView) {
            if(!isCurrentFragment()) {
                String tag = TAG;
                return;
            }
        }

        /**
         * Does nothing beyond the current-fragment check.
         */
        @Override
        public void onBarcodeClicked(CouponItemView couponItemView) {
            if(!isCurrentFragment()) {
                String tag = TAG;
                return;
            }
        }
    }

}
