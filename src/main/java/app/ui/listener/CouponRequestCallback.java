/*
 * Reports a coupon request's outcome to a CouponListLayout. An error tells the upListener, if set,
 * that the update was canceled and shows the error view. Completion calls onSuccess and hides the
 * error view, without reading the result object.
 */
package app.ui.listener;

import app.data.ContentRepository;

import jp.co.rentenor.crewmembersapp.widget.CouponListLayout;

public class CouponRequestCallback implements ContentRepository.ResultCallback2 {
    public final CouponListLayout couponLayout;

    public CouponRequestCallback(CouponListLayout layout) {
        couponLayout = layout;
    }

    @Override
    public void onError() {
        if (couponLayout.upListener != null)
            couponLayout.upListener.onUpCanceled();
        couponLayout.setErrorVisible(true);
    }

    @Override
    public void onComplete(Object result) {
        if (couponLayout.upListener != null)
            couponLayout.upListener.onSuccess();
        couponLayout.setErrorVisible(false);
    }
}
