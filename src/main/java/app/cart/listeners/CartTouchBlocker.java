/*
 * Touch filter for the cart activity, where returning true consumes the touch. Touches pass only
 * once timeoutFired is set and resultPending is clear, and they are swallowed in every other
 * state.
 */
package app.cart.listeners;

import android.view.MotionEvent;
import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.home.CartActivity;

/**
 * Activityのタッチイベント
 */
public class CartTouchBlocker implements View.OnTouchListener {
	public final CartActivity activity;

	public CartTouchBlocker(CartActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.timeoutFired) {
			if (activity.resultPending) {
				return true;
			} else {
				return false;
			}
		}

		return true;
	}
}
