/*
 * Receives the fitting-cart result for the fragment. Status "200" reloads the cart; any other
 * status, null included, shows the fragment's error dialog with that code, and a request error
 * shows it with an empty string.
 */
package app.cart.listeners;

import android.text.TextUtils;

import app.coordinate.model.StatusListResponse;
import app.data.ContentRepository;

import jp.co.rentenor.crewmembersapp.activity.home.FittingCartFragment;

import n.a.a;

public class FittingCartCallback implements ContentRepository.ResultCallback2 {
    public final FittingCartFragment fragment;

    public FittingCartCallback(FittingCartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        FittingCartFragment.showErrorDialog(fragment, "");
    }

    @Override
    public void onComplete(Object result) {
        // The cast is unchecked, so a result of another type throws a ClassCastException.
        StatusListResponse info = ((StatusListResponse) result);
        a.a("requestCartOut: info=" + info);
        if (TextUtils.equals(info.code, "200")) {
            FittingCartFragment.reloadCart(fragment);
        } else {
            FittingCartFragment.showErrorDialog(fragment, info.code);
        }
    }
}
