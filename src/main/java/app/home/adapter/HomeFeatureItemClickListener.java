/*
 * Opens product details for one goods item of a feature when it is tapped. Analytics for the
 * feature id are sent first, even when the tap is then ignored because the fragment is not current
 * or clicks are locked.
 */
package app.home.adapter;

import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.coordinate.model.GoodsItem;

/**
 * フィーチャーアイテムをクリックした時のイベントリスナー.
 */
public class HomeFeatureItemClickListener implements View.OnClickListener {

    public final PairPagerAdapter adapter;
    public final String featureId;
    public final GoodsItem item;

    public HomeFeatureItemClickListener(PairPagerAdapter adapter, String featureId, GoodsItem item) {
        this.adapter = adapter;
        this.featureId = featureId;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // analytics
        AnalyticsTracker.instance.track("home_feature_item", featureId);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.HOME_FEATURE_ITEM, featureId, null);

        if (!adapter.fragment.isCurrentFragment()) {
            return;
        }

        if (adapter.fragment.buttonClickLocked) {
            return;
        }
        // lockButtonClick runs before showing the product details.
        adapter.fragment.lockButtonClick();
        // The item's goods value is passed as the product key, not the GoodsItem itself.
        adapter.fragment.showProductDetails(item.goods);
    }
}
