/*
 * Shows one coupon row. bind fills in the name, the price, and a validity line written with
 * full-width digits. It then uses the ActionType and the coupon's class name to choose which of
 * the barcode image, the usage button or the code and barcode buttons are visible. Barcode bitmaps
 * are built off the UI thread by the task held in barcodeTask. The bitmap is kept across binds of
 * the same coupon object, dropped when another coupon is bound, and recycled on detach.
 * onAttachedToWindow starts generation again when it is needed. Clicks on the three buttons are
 * passed to OnCouponItemListener.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.coordinate.model.CouponList;
import app.ui.listener.BarcodeBitmapTask;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.R;

public class CouponItemView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = CouponItemView.class.getSimpleName();
    /**
     * Context
     */
    public Context context;
    /**
     * 쿠폰 리스트 - 아이템
     */
    public CouponList.Coupon item;

    /** 바코드 이미지 생성 작업 */
    public AsyncTask<Void, Void, Bitmap> barcodeTask;
    /** 바코드 비트맵 */
    public Bitmap bitmap = null;
    /** 아이템 이벤트 리스너 */
    public OnCouponItemListener listener;

    /** 쿠폰 표시 타입 */
    public ActionType type = ActionType.BUTTON;
    /** 쿠폰 이름 텍스트*/
    public TextView nameText;
    /** 쿠폰 금액 텍스트*/
    public TextView yenText;
    /** 쿠폰 유효일 텍스트*/
    public TextView countText;

    /**
     * 생성자.
     */
    public CouponItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 생성자.
     */
    public CouponItemView(final Context originalContext, final AttributeSet attrs, final int defStyle) {
        super(originalContext, attrs, defStyle);
        this.context = originalContext;
    }

    /**
     * 표시할 아이템 세팅.
     * @param layoutMode 레이아웃 모드
     * @param type 쿠폰 표시 타입
     * @param coupon 쿠폰 아이템
     */
    public void bind(final CouponListLayout.LayoutMode layoutMode,final ActionType type,final CouponList.Coupon coupon) {
        // When a different coupon object is bound (compared by reference), the pending barcode
        // task is cancelled and the kept bitmap is dropped, so the earlier coupon's barcode cannot
        // appear for the new one. Binding the same object again keeps both, and the BARCODE branch
        // reuses the bitmap.
        if (coupon != this.item) {
            if (barcodeTask != null) {
                barcodeTask.cancel(true);
                barcodeTask = null;
            }
            bitmap = null;
        }
        this.type = type;
        this.item = coupon;

        // Child views are looked up on every bind, so bind only works after the coupon item layout
        // has been inflated into this view, and these fields are reassigned each time.
        nameText = findViewById(R.id.couponName);
        countText = findViewById(R.id.couponCount);
        yenText = findViewById(R.id.couponYen);
        TextView yenMarkText = findViewById(R.id.couponYenMark);
        TextView orderText = findViewById(R.id.couponOrder);

        // MYPAGE uses the detail text sizes, while INIT and ALL share the other set. getDimension
        // returns pixels, which is why COMPLEX_UNIT_PX is passed.
        if (layoutMode == CouponListLayout.LayoutMode.MYPAGE) {
            //마이페이지 전용 폰트 사이즈 조절
            yenText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.crew_coupon_detail_yen));
            yenMarkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.crew_coupon_detail_yen_mark20));
            orderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.crew_coupon_detail_yen_mark20));

        } else {
            yenText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.crew_coupon_no_mypage_yen));
            yenMarkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.crew_coupon_no_mypage_yen_mark16));
            orderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.crew_coupon_no_mypage_yen_mark16));
        }
        // Fixed to EC; its code is the class-name value compared in the CODE and BUTTON branches
        // below.
        CouponList.ChannelType couponChType = CouponList.ChannelType.EC;

        //타이틀
        nameText.setText(item.name);
        //금액 : 쿠폰 가격 데이터중 '￥' 기호 제거를 위함
        String yen = CommonUtils.formatYenPrice(item.price);
        // substring(1) drops the first character of the formatted price and throws if the
        // formatted text is empty.
        String couponYen = yen.substring(1);
        yenText.setText(couponYen);

        //유효기간
        String endDate = item.endDate;
        // Only the text before the first space is kept, and a value with no space is used whole.
        String[] temp = endDate.split(" ");
        String datePart;
        if(temp.length < 2) {
            datePart = endDate;
        } else {
            datePart = temp[0];
        }
        String countStr = context.getString(R.string.crew_coupon_period, datePart);

        if(countStr == null) {
            throw new IllegalArgumentException();
        }
        // 반각 숫자를 전각 숫자로 변환
        StringBuffer value = new StringBuffer(countStr);
        // Each ASCII digit is moved by the same offset into the full-width digit range, so '7'
        // becomes '７'; other characters stay as they are. The buffer keeps the same length, so the
        // indexes of countStr and value match.
        for (int index = 0; index < countStr.length(); index++) {
            char tmpChar = countStr.charAt(index);
            if (('0'<=tmpChar) && (tmpChar<='9')) {
                value.setCharAt(index, (char)(tmpChar-'0'+'０'));
            }
        }
        countText.setText(value.toString());

        // All three flags start false, so CODE_NONE, which has no case below, ends with the
        // barcode area, barcode image and usage button all hidden.
        boolean showButton = false;//위젯 설정
        boolean showButtonArea = false;
        boolean showBarcodeImage = false;

        //쿠폰 항목 처리
        switch (type) {
            case BARCODE:
                showBarcodeImage = true;

                ImageView barcodeImage = findViewById(R.id.couponBarcodeImg);
                // A bitmap kept from an earlier bind of the same coupon is reused instead of being generated again.
                if (bitmap != null) {
                    barcodeImage.setImageBitmap(bitmap);

                } else {
                    // The image is cleared first, so it stays empty until a generated barcode is
                    // set or when startBarcodeTask starts no task.
                    barcodeImage.setImageDrawable(null);
                    startBarcodeTask(barcodeImage);
                }
                break;

            //ec coupon code 표시
            case CODE://EC
                final TextView codeText = findViewById(R.id.couponEcCode);
                String code = item.code;//ec coupon code
                codeText.setText(code);
                // The click listener is attached even when the EC check below leaves the button
                // hidden.
                findViewById(R.id.couponUsageButton).setOnClickListener(this);
                // EC 쿠폰일 때만 사용 버튼 노출
                showButton = TextUtils.equals(item.className, couponChType.code);
                break;

            case BUTTON:
                showButtonArea = true;

                final View code1Button = findViewById(R.id.couponCode1);
                final View code2Button = findViewById(R.id.couponCode2);
                boolean showCode = false;
                boolean showBarcode = false;

                // EC or EC_ONLY shows the barcode button only, SHOP_EC shows both buttons,
                // SHOP_ONLY shows the code button only, and any other class name shows neither.
                if (TextUtils.equals(item.className, couponChType.code)
                        || TextUtils.equals(item.className, CouponList.ChannelType.EC_ONLY.code)) {
                    showBarcode = true;
                } else if (TextUtils.equals(item.className, CouponList.ChannelType.SHOP_EC.code)) {
                    showCode = true;
                    showBarcode = true;
                } else if (TextUtils.equals(item.className, CouponList.ChannelType.SHOP_ONLY.code)) {
                    showCode = true;
                }

                code1Button.setVisibility(showBarcode ? VISIBLE : GONE);
                code2Button.setVisibility(showCode ? VISIBLE : GONE);

                code1Button.setOnClickListener(this);
                code2Button.setOnClickListener(this);
        }

        // Visibility is applied after the switch on every bind, so views left visible by an
        // earlier bind of another type are reset.
        findViewById(R.id.couponBarcodeArea).setVisibility(showButtonArea ? VISIBLE : GONE);
        findViewById(R.id.couponBarcodeImg).setVisibility(showBarcodeImage ? VISIBLE : GONE);
        findViewById(R.id.couponUsageButton).setVisibility(showButton ? VISIBLE : GONE);
    }

    /**
     * 현재 설정되어 있는 쿠폰 아이템 정보 반환.
     * @return item 쿠폰 아이템 정보.
     */
    public CouponList.Coupon getItem() {
        // Returns the coupon from the last bind, or null if bind has not run.
        return item;
    }

    /**
     * View.OnClickListener implements.
     * @param v OnClick된 View
     */
    @Override
    public void onClick(final View v) {
        // couponCode1 is the barcode button and couponCode2 the code button, matching the
        // visibilities set in the BUTTON branch of bind.
        switch (v.getId()) {
            case R.id.couponUsageButton:
                if (listener != null) {
                    listener.onUseClicked(this);
                }
                break;
            case R.id.couponCode1:{
                if(listener != null) {
                    listener.onBarcodeClicked(this);
                }
            } break;
            case R.id.couponCode2:{
                if (listener != null) {
                    listener.onCodeClicked(this);
                }
            } break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts generation again after a detach has cancelled the task and recycled the bitmap.
        // The task-state checks keep a second task from starting while one is still pending or
        // running.
        if (type == ActionType.BARCODE && item != null && bitmap == null
                && (barcodeTask == null || barcodeTask.isCancelled()
                        || barcodeTask.getStatus() == AsyncTask.Status.FINISHED)) {
            ImageView barcodeImage = findViewById(R.id.couponBarcodeImg);
            if (barcodeImage != null) {
                startBarcodeTask(barcodeImage);
            }
        }
    }

    /** Builds the bound coupon's barcode into the image. */
    private void startBarcodeTask(ImageView barcodeImage) {
        String barcode = item.code;
        // indexOf(...) <= 0 lets through codes with no hyphen (-1) and codes whose hyphen is the
        // first character (0). A code such as "12-34" starts no task, so the image stays empty.
        if (barcode.indexOf("-") <= 0) {
            barcodeTask = new BarcodeBitmapTask(this, barcode, barcodeImage);
            // THREAD_POOL_EXECUTOR lets several rows build barcodes at the same time instead of
            // waiting in line on AsyncTask's serial default executor.
            barcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * View가 detached 되었을 때 불린다.
     * 바코드 작업 취소 및 비트맵 해제 처리가 들어간다.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The task is cancelled but the field is kept, so onAttachedToWindow sees isCancelled()
        // and can start a new task.
        if (barcodeTask != null) {
            barcodeTask.cancel(true);
        }
        if(bitmap != null) {
            // The image is cleared before recycle, so the ImageView is not left holding a recycled
            // bitmap to draw.
            ImageView barcodeImage = findViewById(R.id.couponBarcodeImg);
            if (barcodeImage != null) {
                barcodeImage.setImageDrawable(null);
            }
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * OnCouponItemListener setter.
     * @param listener 아이템 이벤트 리스너
     */
    public void setOnCouponItemListener(final OnCouponItemListener listener) {
        this.listener = listener;
    }

    /**
     * 아이템 터치시 받을 콜백함수.
     */
    public interface OnCouponItemListener {
        /**
         * Each callback receives the clicked row, and getItem on it gives the coupon that row was
         * bound to.
         */
        void onUseClicked(CouponItemView item);
        void onCodeClicked(CouponItemView item);
        void onBarcodeClicked(CouponItemView item);
    }

    /**
     * 쿠폰 행동 pattern
     * 버튼 타입, 바코드 타입, 코드만 표시
     */
    public enum ActionType {
        /** 버튼 타입 */
        BUTTON,
        /** 바코드 타입 */
        BARCODE,
        /** 코드만 표시 타입 */
        CODE,
        /** 버튼 없는 버전 */
        CODE_NONE
    }

}
