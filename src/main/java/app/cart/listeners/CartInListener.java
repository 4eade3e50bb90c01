/*
 * Handles the reply to a request that puts one cart row's item into the cart. Code "200" refreshes
 * the cart fragment. Any other code shows an error dialog with that code and resets the row's
 * quantity selection, just as a transport failure does.
 */
package app.cart.listeners;

import android.text.TextUtils;

import app.coordinate.model.GoodsItem;
import app.coordinate.model.ListResponse;
import app.data.ContentRepository;

import jp.co.rentenor.crewmembersapp.activity.home.SimpleCartFragment;

import util.log.Logger;

public class CartInListener implements ContentRepository.ResultCallback2 {
	public final SimpleCartFragment fragment;
	public final int position;
	public final GoodsItem cartItem;

	/**
	 * truePos is the row index later passed to setItemQuantitySelection, and goodsItem is the item
	 * whose quantity is put back there.
	 */
	public CartInListener(final SimpleCartFragment fragment, final int truePos, final GoodsItem goodsItem) {
		this.fragment = fragment;
		this.position = truePos;
		this.cartItem = goodsItem;
	}

	@Override
	public void onError() {
		// A transport failure shows an error with an empty code and puts the row's quantity
		// selection back to the item's cart quantity.
		SimpleCartFragment.showErrorDialog(fragment, "");
		SimpleCartFragment.setItemQuantitySelection(fragment, position, cartItem);
	}

	@Override
	public void onComplete(Object response) {
		ListResponse info = (ListResponse) response;
		Logger.log("requestCartIn: info=" + info);
		// TextUtils.equals accepts null, so a reply with no code takes the error branch.
		if (TextUtils.equals(info.code, "200")) {
			SimpleCartFragment.refreshCart(fragment);
		} else {
			SimpleCartFragment.showErrorDialog(fragment, info.code);
			SimpleCartFragment.setItemQuantitySelection(fragment, position, cartItem);
		}
	}
}
