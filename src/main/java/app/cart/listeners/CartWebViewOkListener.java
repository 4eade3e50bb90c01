/*
 * OK-button handler for the cart web view's retry dialog: it dismisses that dialog first, then
 * calls the fragment's goBack.
 */
package app.cart.listeners;

import android.content.DialogInterface;

import jp.co.rentenor.crewmembersapp.activity.home.CartWebViewFragment;

public class CartWebViewOkListener implements DialogInterface.OnClickListener {
    public final CartWebViewFragment fragment;

    public CartWebViewOkListener(CartWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CartWebViewFragment.dismissRetryDialog(fragment);
        CartWebViewFragment.goBack(fragment);
    }
}
