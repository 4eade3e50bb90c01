/*
 * Opens the product detail screen when a ranking row is tapped, and records the tap. The tap is
 * dropped if the fragment is not current or clicks are locked. Otherwise clicks are locked first,
 * the detail screen is shown for the row's product id, and a screen event and a
 * "store_best_seller" analytics event are sent.
 */
package app.ranking.adapter;

import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

import jp.co.rentenor.crewmembersapp.activity.BaseFragment;

public class StoreClickListener implements View.OnClickListener {

    public final RankingAdapter.RankingItemHolder holder;
    public final RankingAdapter.RankingItemHolder.RankingItem item;

    public StoreClickListener(RankingAdapter.RankingItemHolder holder, RankingAdapter.RankingItemHolder.RankingItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (!holder.fragment.isCurrentFragment()) {
            RankingAdapter.getTag();
            return;
        }
        BaseFragment fragment = holder.fragment;
        if (fragment.buttonClickLocked) {
            RankingAdapter.getTag();
            return;
        }
        fragment.lockButtonClick();
        holder.fragment.showProductDetails(item.productId);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.STORE_BEST_SELLER, null, null);
        AnalyticsTracker.instance.track("store_best_seller", null);
    }
}
