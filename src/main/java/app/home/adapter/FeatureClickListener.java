/*
 * Handles a tap on a feature footer in ProductListAdapter. The tap is dropped unless the owning
 * fragment is current and its buttons are unlocked. It then takes the lock and opens a web view,
 * sending a VIEW_FEATURE event tagged with label, when the promotion has no goods, and otherwise
 * opens the issue screen.
 */
package app.home.adapter;

import android.view.View;

import app.data.KarteManager;
import ui.item.ListFooter;

public class FeatureClickListener implements View.OnClickListener {

    public final ListFooter item;
    public final String label;
    public final ProductListAdapter owner;

    public FeatureClickListener(ProductListAdapter paramProductListAdapter, ListFooter paramListFooter, String paramString) {

        this.owner = paramProductListAdapter;
        this.item = paramListFooter;
        this.label = paramString;
    }

    @Override
    public void onClick(View view) {

        if (!owner.fragment.isCurrentFragment())
            return;

        if (owner.fragment.buttonClickLocked)
            return;

        // The lock is taken before either branch, so repeat taps stop at the check above while it
        // is held.
        owner.fragment.lockButtonClick();
        // a feature without goods opens as a web page
        if (item.promotion.goodsList.isEmpty()) {
            owner.fragment.showIssueWebView(item.promotion.event, item.promotion.link);
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_FEATURE, label, null);

        } else {
            owner.fragment.showIssue(item.promotion.event);

        }
    }
}
