/*
 * Handles a tap on a new-arrival goods item on the home screen: it reports the goods to two
 * tracking services, then passes the header holder, category and position to
 * FeatureListHelper.ItemViewHolder.handleItemClick.
 */
package app.home.adapter;

import android.view.View;

import ui.item.ItemWrapper;
import app.coordinate.model.GoodsItem;
import app.data.AnalyticsTracker;
import app.data.KarteManager;

public class HomeNewArrivalClickListener implements View.OnClickListener {

    public final FeatureListHelper.ItemViewHolder header;
    public final GoodsItem arrival;
    public final ItemWrapper category;
    public final int position;

    public HomeNewArrivalClickListener(FeatureListHelper.ItemViewHolder header, GoodsItem arrival, ItemWrapper category, int position) {
        this.header = header;
        this.arrival = arrival;
        this.category = category;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Both events are sent before handleItemClick runs, so they are recorded even if handling
        // moves away from the screen.
        AnalyticsTracker.instance.track("home_new_arrival", this.arrival.goods);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.HOME_NEW_ARRIVAL, this.arrival.goods, null);

        FeatureListHelper.ItemViewHolder.handleItemClick(this.header, this.category, this.position);
    }
}
