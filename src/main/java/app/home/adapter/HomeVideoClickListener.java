/*
 * Opens video details for a promotion card's event, when its adapter's fragment is current and its
 * click lock is free.
 */
package app.home.adapter;

import android.view.View;

import app.coordinate.model.PromotionResponse;
import app.data.AnalyticsTracker;

public class HomeVideoClickListener implements View.OnClickListener {
    public final CoordinateListAdapter adapter;
    public final PromotionResponse.Promotion item;

    public HomeVideoClickListener(CoordinateListAdapter adapter, PromotionResponse.Promotion item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // This event is sent on every tap, before the checks, so it also counts taps that are then
        // ignored.
        AnalyticsTracker.instance.track("home_video", null);
        if (adapter.fragment.isCurrentFragment()) {
            if (adapter.fragment.buttonClickLocked) {
                return;
            }
            adapter.fragment.lockButtonClick();
            adapter.fragment.showVideoDetails(item.event);
        }
    }
}
