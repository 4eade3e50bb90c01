/*
 * Handles a tap on a new-arrival goods cell. It first records the tap with the item's goods in
 * both tracking services, then hands the cell, its wrapper and its position to
 * FeatureListHelper.ItemViewHolder.handleItemClick.
 */
package app.home.adapter;

import android.view.View;

import ui.item.ItemWrapper;
import app.coordinate.model.GoodsItem;
import app.data.AnalyticsTracker;
import app.data.KarteManager;

public class NewArrivalClickListener implements View.OnClickListener {
        public final FeatureListHelper.ItemViewHolder owner;
        public final ItemWrapper entry;
        public final GoodsItem item;
        public final int position;

        public NewArrivalClickListener(FeatureListHelper.ItemViewHolder owner, GoodsItem item, ItemWrapper entry, int position) {
            this.owner = owner;
            this.item = item;
            this.entry = entry;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Tracking runs on every tap, before handleItemClick, and does not depend on what the
            // handler later does.
            AnalyticsTracker.instance.track("home_new_arrival", this.item.goods);
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.HOME_NEW_ARRIVAL, this.item.goods, null);
            FeatureListHelper.ItemViewHolder.handleItemClick(this.owner, this.entry, this.position);
        }
}
