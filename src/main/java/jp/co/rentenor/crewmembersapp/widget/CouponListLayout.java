/*
 * Shows the coupon count as up to three digit views and shows the coupons held in
 * ContentRepository. In MYPAGE mode only the first coupon is shown in a fixed item view; in ALL
 * mode every coupon is listed with dividers between them. initialize must run first: it stores the
 * mode and activity, finds the error view and swipe layout, and creates the forwarder that passes
 * item clicks to OnCouponListListener. In ALL mode a swipe asks the activity to reload, and
 * upCallback marks a reload in progress until one of its methods clears it.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.coordinate.model.CouponList;
import app.data.ContentRepository;
import app.ui.listener.CouponRequestCallback;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

public class CouponListLayout extends LinearLayout {
    /**
     * TAG
     */
    public static final String TAG = CouponListLayout.class.getSimpleName();
    /**
     * Context
     */
    public Context context;
    /**
     * 에러 문구 뷰
     */
    public View errorView;
    /** 새로고침 레이아웃 */
    public SwipeRefreshLayout refreshLayout;
    /** 현재 모드 */
    public LayoutMode mode = LayoutMode.INIT;
    /** 아이템 이벤트 전달 리스너 */
    public ItemEventForwarder itemListener;
    /** 쿠폰 목록 리스너 */
    public OnCouponListListener couponListListener;
    /** Up요청후 콜백 리스너 */
    public UpRefreshCallback upCallback;
    /** 업데이트 작업 리스너 */
    public OnUpListener upListener;
    /**
     * CouponListLayout Activity.
     */
    public RenteNorActivity activity;

    /**
     * 스와이프 리스너.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A non-null upCallback means a reload is still pending, so more swipes start no
            // second request until UpRefreshCallback clears the field.
            if(upCallback == null) {
                // 업요청후에 실행될 콜백함수
                upCallback = new UpRefreshCallback();
                setOnUpListener(upCallback);
                // Uses the activity stored by initialize. The swipe is enabled only in ALL mode,
                // so this runs only for that mode.
                activity.loadMembersCard(new CouponRequestCallback(CouponListLayout.this));
            }
        }
    };

    /**
     * 생성자.
     */
    public CouponListLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 생성자.
     */
    public CouponListLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 포인트 숫자 표시
     * @param number 표시할 숫자
     */
    private void setPointView(int number) {
        // Splits the number into hundreds, tens and ones digit views. Leading zero digits are
        // hidden, but a zero tens digit is shown when the hundreds digit is shown. For example,
        // 105 shows "1", "0", "5", and 7 hides the first two views and shows "7".
        int hundredsPlace = 0;
        String hundredsClass = "";

        hundredsPlace = (int)(number / 100);// 100대 : String 저장용
        int check = number - (hundredsPlace * 100);
        number = check;
        // Only the last digit of the hundreds count is kept, so 1234 gives hundredsPlace 12, then
        // 2, and is shown as "2", "3", "4".
        if (hundredsPlace >= 10) {// 1000 이상이면 백의 자리 숫자만 남긴다
            hundredsPlace = hundredsPlace % 10;
        }
        hundredsClass = Integer.toString(hundredsPlace);
        hundredsClass = (hundredsPlace == 0) ? "" : hundredsClass;
        ((TextView) findViewById(R.id.point_num01)).setText(hundredsClass);
        // hIsZero is true exactly when the hundreds digit is shown, and it forces the tens view
        // visible even when the tens digit is 0.
        boolean hIsZero = false;
        if (hundredsPlace >= 1) {
            hIsZero = true;
            findViewById(R.id.point_num01).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.point_num01).setVisibility(GONE);
        }

        //-----------------------------------------------------------------------------------------//

        int tensPlace = (int)(number / 10);//10대 : String 저장용
        int onesPlace = 0;
        String tensClass = "";

        onesPlace = number - (tensPlace * 10);
        tensClass = Integer.toString(tensPlace);
        tensClass = ((tensPlace == 0) && (!hIsZero)) ? "" : tensClass;
        ((TextView) findViewById(R.id.point_num02)).setText(tensClass);
        if(tensPlace >= 1 || hIsZero) {
            findViewById(R.id.point_num02).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.point_num02).setVisibility(GONE);
        }
        //-----------------------------------------------------------------------------------------//

        String onesClass = Integer.toString(onesPlace);
        ((TextView) findViewById(R.id.point_num03)).setText(onesClass);

        // The ones view is always visible, so a count of 0 shows "0".
        findViewById(R.id.point_num03).setVisibility(VISIBLE);
        //-----------------------------------------------------------------------------------------//
    }

    /**
     * 초기화 (connect to Activity)
     * @param mode1 본 레이아웃 배치 모드
     * @param activity1 액티비티
     */
    public void initialize(final LayoutMode mode1,final RenteNorActivity activity1) {
        // refresh, setErrorVisible and getShowErrorText rely on errorView, and the swipe relies on
        // activity, both of which are set here, so this must run before them.
        this.mode = mode1;
        this.activity = activity1;
        if(this.mode == LayoutMode.MYPAGE) {
            findViewById(R.id.couponListDetailArea).setVisibility(GONE);
        } else {
            findViewById(R.id.couponListDetailArea).setVisibility(VISIBLE);
        }
        // The detail button stays hidden until refresh finds at least one coupon in MYPAGE mode.
        findViewById(R.id.couponListDetailButton).setVisibility(GONE);
        errorView = findViewById(R.id.couponListError);
        itemListener = new ItemEventForwarder();

        refreshLayout = findViewById(R.id.swipe_coupon_list);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipe_colors_list));
        // The swipe is disabled outside ALL, so refreshListener never fires in MYPAGE or INIT.
        refreshLayout.setEnabled(this.mode == LayoutMode.ALL);

        setErrorVisible(false);
    }

    /**
     * 쿠폰 목록 표시를 갱신하는 함수.
     */
    public void refresh() {
        // Every coupon row here is bound with the BUTTON type.
        CouponItemView.ActionType type = CouponItemView.ActionType.BUTTON;
        setErrorVisible(false);

        CouponList list = ContentRepository.getInstance().listApi;
        // A null list counts as zero coupons for the digit views.
        int checkNum = 0;
        if(list != null) {
            checkNum = list.coupons.size();
        }
        setPointView(checkNum);

        // MYPAGE binds only coupons.get(0) into the fixed item view. INIT matches neither branch,
        // so only the digits are updated.
        if (mode == LayoutMode.MYPAGE) {
            if ((list == null) || list.coupons.isEmpty()) {
                findViewById(R.id.couponListDetailButton).setVisibility(GONE);
            } else {
                findViewById(R.id.couponListDetailButton).setVisibility(VISIBLE);

                CouponItemView itemView = findViewById(R.id.couponListDetailItem);
                CouponList.Coupon coupon = list.coupons.get(0);

                itemView.bind(this.mode, type, coupon);
                itemView.setOnCouponItemListener(itemListener);
            }

        } else if (mode == LayoutMode.ALL) {
            if(list != null) {
                ViewGroup listLayout = findViewById(R.id.couponList);
                // The list is emptied before it is rebuilt, so repeated refreshes do not add the
                // same rows again.
                listLayout.removeAllViews();

                for (int i = 0; i < list.coupons.size(); i++) {
                    //쿠폰 상세 아이템 붙이기
                    CouponItemView layout = (CouponItemView) LayoutInflater.from(context).inflate(R.layout.item_coupon_detail, null);
                    layout.bind(this.mode, type, list.coupons.get(i));
                    layout.setOnCouponItemListener(itemListener);
                    listLayout.addView(layout);
                    //구분선 붙이기
                    if (i < list.coupons.size() - 1) {
                        listLayout.addView(LayoutInflater.from(context).inflate(R.layout.list_divider_light, null, false));
                    }
                }
            }
        }
    }

    /**
     * 에러문구 노출/비노출 모드 분기 설정.
     * @param v 노출모드 설정 (true:노출)
     */
    public void setErrorVisible(final boolean v) {
        errorView.setVisibility(v ? VISIBLE : GONE);
    }

    /**
     * 현재 에러문구가 노출중인지 반환.
     * @return boolean
     */
    public boolean getShowErrorText() {
        // Reads the error view's current visibility rather than any stored flag.
        return errorView.getVisibility() == VISIBLE;
    }

    /**
     * OnCouponListListener Setter.
     * @param listener 쿠폰 목록 리스너
     */
    public void setOnCouponListListener(final OnCouponListListener listener) {
        this.couponListListener = listener;
    }

    /**
     * OnUpListener Setter.
     * @param listener 업데이트 작업 리스너
     */
    public void setOnUpListener(final OnUpListener listener) {
        this.upListener = listener;
    }

    /**
     * 업데이트 작업후에 불릴 콜 함수
     */
    public interface OnUpListener {
        /** 성공시 콜백 */
        void onSuccess();
        /** 실패시 콜백 */
        void onUpCanceled();
    }

    /**
     * 쿠폰 정보 업데이트 콜백
     */
    public class UpRefreshCallback implements OnUpListener {

        @Override
        public void onSuccess() {
            // Both outcomes clear upListener and upCallback and stop the spinner, which lets the
            // next swipe start a new reload.
            setOnUpListener(null);
            CouponListLayout.this.upCallback = null;
            if(refreshLayout != null) refreshLayout.setRefreshing(false);
        }

        @Override
        public void onUpCanceled() {
            setOnUpListener(null);
            CouponListLayout.this.upCallback = null;
            if(refreshLayout != null) refreshLayout.setRefreshing(false);
        }

    }
    //-----------------------------------------------------------------------------------------//

    /**
     * CouponItemView.OnCouponItemListener implements.
     */
    public class ItemEventForwarder implements CouponItemView.OnCouponItemListener {
        @Override
        public void onUseClicked(final CouponItemView item) {
            // Every forward is dropped when no OnCouponListListener has been set.
            if(couponListListener != null) {
                couponListListener.onUseClicked(CouponListLayout.this, item);
            }
        }

        @Override
        public void onCodeClicked(final CouponItemView item) {
            if(couponListListener != null) {
                couponListListener.onBarcodeClicked(CouponListLayout.this, item);
            }
        }

        @Override
        public void onBarcodeClicked(final CouponItemView item) {
            if(couponListListener != null) {
                couponListListener.onCodeClicked(CouponListLayout.this, item);
            }
        }
    }
    //-------------------------------------------------------------------------------------//

    /**
     * 쿠폰 리스트 모드
     */
    public enum LayoutMode {
        /** 초기화 모드 */
        INIT,
        /** 마이페이지 레이아웃 버전 */
        MYPAGE,
        /** 전체 리스트 */
        ALL
    }

    /**
     * 쿠폰 목록에서 터치 이벤트시 콜백 함수 interface.
     */
    public interface OnCouponListListener {
        void onUseClicked(CouponListLayout layout, CouponItemView item);
        void onCodeClicked(CouponListLayout layout, CouponItemView item);
        void onBarcodeClicked(CouponListLayout layout, CouponItemView item);
    }

}
