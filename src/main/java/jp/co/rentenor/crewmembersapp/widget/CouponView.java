/*
 * Shows the coupon count and an embedded CouponListLayout in MYPAGE mode. setView must be called
 * first: it wires the more button, initializes the embedded list, and relays the list's item
 * events to OnCouponViewListener with this view as the source. refresh reads the coupon list from
 * ContentRepository, hides the coupon area when there are no coupons, updates the digit views and
 * then refreshes the embedded list.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.coordinate.model.CouponList;
import app.data.ContentRepository;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

public class CouponView extends LinearLayout implements View.OnClickListener {
    /** 쿠폰 리스트를 보여주는 상세 레이아웃 */
    public CouponListLayout couponList;
    /** 온터치 리스너 */
    public OnCouponViewListener listener;

    /**
     * 새로고침 함수.
     */
    public void refresh() {
        // couponList is set only by setView, so refresh must not run before it.
        CouponList coupons;
        coupons = ContentRepository.getInstance().listApi;
        int checkNum = 0;
        // A missing list counts as zero coupons, which hides the couponView area below.
        if(coupons != null) {
            checkNum = coupons.coupons.size();
        }
        //-----------------------------------------------------------------------------------------//

        findViewById(R.id.couponView).setVisibility(checkNum == 0 ? GONE : VISIBLE);
        setPointView(checkNum);
        // The embedded layout reads the same repository value again and updates its own digits and
        // first coupon.
        couponList.refresh();
    }

    /**
     * 생성자
     * @param context 컨텍스트
     * @param attrs 애트리뷰션
     */
    public CouponView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 생성자
     * @param context 컨텍스트
     * @param attrs 애트리뷰션
     * @param defStyleAttr 스타일 속성
     */
    public CouponView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 포인트 숫자 표시
     * @param numInteger 표시할 숫자
     */
    private void setPointView(final int numInteger) {
        // Uses the same digit split as CouponListLayout, but with reused variables: numA holds the
        // hundreds and then the tens, numB the remainder and then the ones, and numC keeps the
        // remainder below 100. For example, 2305 gives numA 23, then 3, numC 5, tens 0 and ones 5,
        // so the views show "3", "0", "5"; 57 shows a hidden first view, then "5", "7".
        int numA = 0;
        int numB = 0;
        String numDisp1clazz = "";
        String numDisp2clazz = "";

        numA = (int) (numInteger / 100);
        int numC = numInteger - (numA * 100);
        numB = numC;
        if (numA >= 10) { numA = numA % 10; }// 1000 이상이면 백의 자리 숫자만 남긴다 //AAA -> A

        //-----------------------------------------------------------------------------------------//

        numDisp1clazz = Integer.toString(numA);
        numDisp1clazz = (numA == 0) ? "" : numDisp1clazz;
        ((TextView) findViewById(R.id.point_num01)).setText(numDisp1clazz);

        // hIsZero is true only when the hundreds view is shown, which keeps a zero tens digit
        // visible, as in 2305.
        boolean hIsZero = false;
        if (numA >= 1) {
            hIsZero = true;
            findViewById(R.id.point_num01).setVisibility(VISIBLE);

        } else {
            findViewById(R.id.point_num01).setVisibility(GONE);
        }
        //-----------------------------------------------------------------------------------------//

        numA = (int) (numB / 10);

        //-----------------------------------------------------------------------------------------//

        numB = numC - (numA * 10);
        numDisp1clazz = Integer.toString(numA);
        numDisp1clazz = ((numA == 0) && (!hIsZero)) ? "" : numDisp1clazz;
        ((TextView) findViewById(R.id.point_num02)).setText(numDisp1clazz);
        if (numA >= 1 || hIsZero) {
            findViewById(R.id.point_num02).setVisibility(VISIBLE);

        } else {
            findViewById(R.id.point_num02).setVisibility(GONE);
        }
        //-----------------------------------------------------------------------------------------//

        numDisp2clazz = Integer.toString(numB);
        ((TextView) findViewById(R.id.point_num03)).setText(numDisp2clazz);
        // The ones view is always shown, so zero coupons still display "0".
        findViewById(R.id.point_num03).setVisibility(VISIBLE);
        //-----------------------------------------------------------------------------------------//
    }

    /**
     * 각종 소스설정.
     * @param activity 메인 액티비티
     */
    public void setView(final RenteNorActivity activity) {

        findViewById(R.id.couponMoreButton).setOnClickListener(this);

        couponList = findViewById(R.id.couponListLayout);
        // MYPAGE mode hides the embedded layout's detail area and disables its swipe refresh.
        couponList.initialize(CouponListLayout.LayoutMode.MYPAGE, activity);
        // Events are relayed with CouponView.this as the source, so receivers see this outer view
        // rather than the layout argument.
        couponList.setOnCouponListListener(new CouponListLayout.OnCouponListListener() {
            @Override
            public void onCodeClicked(final CouponListLayout layout,final CouponItemView item) {
                if(listener != null) {
                    listener.onCodeClicked(CouponView.this, item);
                }
            }

            @Override
            public void onUseClicked(final CouponListLayout layout,final CouponItemView item) {
                if(listener != null) {
                    listener.onUseClicked(CouponView.this, item);
                }
            }

            @Override
            public void onBarcodeClicked(final CouponListLayout layout,final CouponItemView item) {
                if(listener != null) {
                    listener.onBarcodeClicked(CouponView.this, item);
                }
            }
        });

        setErrorVisible(false);
        // With 0, only the ones view shows "0" and the other two are hidden until the first
        // refresh.
        setPointView(0);// initialize
    }

    /**
     * 에러문구를 노출/비노출 모드 설정.
     * @param visible 노출모드 설정
     */
    public void setErrorVisible(final boolean visible) {
        findViewById(R.id.couponListError).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * View.OnClickListener implements
     * @param v 클릭된 뷰
     */
    @Override
    public void onClick(final View v) {
        // Only the more button has this listener, and its click is reported as onRefreshRequested.
        if (v.getId() == R.id.couponMoreButton) {
                if (listener != null) {
                    listener.onRefreshRequested(CouponView.this);
                }
        }
    }

    /**
     * 온터치 이벤트 리스너 exposes.
     * @param listener 온터치 리스너
     */
    public void setOnCouponListener(final OnCouponViewListener listener) {
        this.listener = listener;
    }

    /**
     * 터치 리스너 인터페이스 (exposes).
     */
    public interface OnCouponViewListener {

        /** 새로고침 콜백 */
        void onRefreshRequested(CouponView view);
        /** 사용버튼 콜백 */
        void onUseClicked(CouponView couponView, CouponItemView item);
        /** 코드 터치시 콜백 */
        void onCodeClicked(CouponView couponView, CouponItemView item);
        /** 바코드 터치시 콜백 */
        void onBarcodeClicked(CouponView couponView, CouponItemView item);
    }
}
