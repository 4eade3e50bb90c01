/*
 * Opens product details for a feature item tapped in the paired pager, after recording the tap as
 * an analytics track and a Karte event. Tracking runs before any check, so the tap is recorded
 * even when the fragment is not current or input is locked and no details are shown.
 */
package app.home.adapter;

import android.view.View;

import app.coordinate.model.GoodsItem;
import app.data.AnalyticsTracker;
import app.data.KarteManager;

public class HomeFeatureClickListener implements View.OnClickListener {
    public final PairPagerAdapter parent;
    public final String itemId;
    public final GoodsItem item;

    public HomeFeatureClickListener(PairPagerAdapter parent, String itemId, GoodsItem item) {
        this.parent = parent;
        this.itemId = itemId;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Both events carry itemId. The item itself is only needed later for its goods.
        AnalyticsTracker.instance.track("home_feature_item", itemId);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.HOME_FEATURE_ITEM, itemId, null);

        if (!parent.fragment.isCurrentFragment()) {
            return;
        }
        // Input is locked before showProductDetails, so further taps are ignored until the lock is
        // released.
        if (!parent.fragment.buttonClickLocked) {
            parent.fragment.lockButtonClick();
            parent.fragment.showProductDetails(item.goods);
        }
    }
}
