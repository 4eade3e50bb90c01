/*
 * Runs when a message reports that a cart page load has finished. If the fragment's toolbar
 * exists, it is made visible, progress is hidden and the toolbar buttons are refreshed. Either
 * way, loginStep then returns to 0 and initialPageLoading to true.
 */
package app.cart.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.rentenor.crewmembersapp.activity.home.CartWebViewFragment;

import n.a.a;

public class LoadFinishHandler extends Handler {
    public final CartWebViewFragment.CartWebViewClient owner;

    @Override
    public void handleMessage(Message message) {
        a.a("Cart-DBG seq8 loadfinish copmlete");
        RelativeLayout toolbarLayout = owner.fragment.toolbarLayout;
        if (toolbarLayout != null) {
            toolbarLayout.setVisibility(View.VISIBLE);
            owner.fragment.hideProgress();
            CartWebViewFragment.updateToolbarButtons(owner.fragment);
        }
        owner.fragment.loginStep = 0;
        owner.fragment.initialPageLoading = true;
    }

    public LoadFinishHandler(CartWebViewFragment.CartWebViewClient client) {
        owner = client;
    }
}
