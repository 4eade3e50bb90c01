/*
 * Handles the reply to a request that takes an item out of the cart. Code "200" refreshes the cart
 * fragment. Any other code shows an error dialog with that code, and a transport failure shows one
 * with an empty code.
 */
package app.cart.listeners;

import android.text.TextUtils;

import app.coordinate.model.ListResponse;
import app.data.ContentRepository;

import jp.co.rentenor.crewmembersapp.activity.home.SimpleCartFragment;

import util.log.Logger;

public class CartOutListener implements ContentRepository.ResultCallback2 {
	public final SimpleCartFragment fragment;

	public CartOutListener(final SimpleCartFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError() {
		SimpleCartFragment.showErrorDialog(fragment, "");
	}

	@Override
	public void onComplete(Object response) {
		ListResponse info = (ListResponse) response;
		Logger.log("requestCartOut: info=" + info);
		// A null code fails this test and so is shown as an error.
		if (TextUtils.equals(info.code, "200")) {
			SimpleCartFragment.refreshCart(fragment);
		} else {
			SimpleCartFragment.showErrorDialog(fragment, info.code);
		}
	}
}
