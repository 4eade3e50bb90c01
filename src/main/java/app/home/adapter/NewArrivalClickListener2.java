/*
 * Handles a tap on a new-arrival item by recording the goods id with the analytics tracker and
 * sending a home new-arrival screen event. It then hands the wrapper and position to the view
 * holder's shared click handling.
 */
package app.home.adapter;

import android.view.View;

import ui.item.ItemWrapper;
import app.coordinate.model.GoodsItem;
import app.data.AnalyticsTracker;
import app.data.KarteManager;

public class NewArrivalClickListener2 implements View.OnClickListener {
    public final FeatureListHelper.ItemViewHolder holder;
    public final GoodsItem adapter;
    public final ItemWrapper data;
    public final int position;

    public NewArrivalClickListener2(FeatureListHelper.ItemViewHolder viewHolder, GoodsItem goodsItem, ItemWrapper wrapper, int itemPosition) {
        holder = viewHolder;
        adapter = goodsItem;
        data = wrapper;
        position = itemPosition;
    }

    @Override
    public void onClick(View itemView) {
        AnalyticsTracker.instance.track("home_new_arrival", adapter.goods);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.HOME_NEW_ARRIVAL, adapter.goods, null);
        // Both tracking calls run before handleItemClick, so they are sent whatever the shared
        // handler then does.
        FeatureListHelper.ItemViewHolder.handleItemClick(holder, data, position);
    }
}
