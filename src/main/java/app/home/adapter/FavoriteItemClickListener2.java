/*
 * Opens product details for a favorite-list entry in the entry's color, then records a tracking
 * event and an analytics event. Clicks are dropped when the fragment is not the current one or its
 * click lock is already held. Otherwise the lock is taken before navigating, which blocks repeated
 * taps until it is released.
 */
package app.home.adapter;

import android.view.View;

import app.coordinate.model.StoreStockResponse;
import app.data.AnalyticsTracker;
import app.data.KarteManager;

/**
 * お気に入りリストアイテムクリックリスナ
 */
public class FavoriteItemClickListener2 implements View.OnClickListener {
    public final FavoriteListAdapter outer;
    public final StoreStockResponse.StoreStockGoods entry;

    public FavoriteItemClickListener2(FavoriteListAdapter outer,
            StoreStockResponse.StoreStockGoods entry) {
        this.outer = outer;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        if (!outer.fragment.isCurrentFragment()) {
            return;
        }
        if (outer.fragment.buttonClickLocked) {
            return;
        }
        outer.fragment.lockButtonClick();

        outer.fragment.showProductDetailsWithColor(entry.goods, entry.colorCode);

        // KARTEイベント登録
        KarteManager.instance.sendEvent(
                KarteManager.ScreenEvent.EVENT_FAVORITE_ITEM, null, null);

        // アナリティクスイベント登録
        AnalyticsTracker.instance.track("favorite_item", null);
    }
}
