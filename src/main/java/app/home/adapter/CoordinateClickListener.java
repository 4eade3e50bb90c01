package app.home.adapter;

import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

/**
 * Opens product details for the coordinate item's itemId and records the tap in both Karte and
 * analytics.
 */
public class CoordinateClickListener implements View.OnClickListener
{
    public final CoordinateMenu.CoordinateItemHolder holder;
    public final CoordinateMenu.CoordinateItemHolder.CoordinateData item;

    @Override
    public void onClick(View view)
    {
        String itemId = item.coordinate.itemId;
        // If the fragment is not current or is already loading, the menu is only dismissed.
        if (!holder.fragment.isCurrentFragment())
        {
            CoordinateMenu.dismiss();
            return;
        }
        if (holder.fragment.buttonClickLocked)
        {
            CoordinateMenu.dismiss();
            return;
        }
        CoordinateMenu.CoordinateItemHolder j = holder;
        j.fragment.lockButtonClick();
        j.fragment.showProductDetails(itemId);
        // Events are sent only after the details request, so ignored taps are never tracked.
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.COORDINATE_ITEM, null, null);
        AnalyticsTracker tracker = AnalyticsTracker.instance;
        tracker.track("coordinate_item", null);
    }

    public CoordinateClickListener(CoordinateMenu.CoordinateItemHolder holder, CoordinateMenu.CoordinateItemHolder.CoordinateData item)
    {
        this.holder = holder;
        this.item = item;
    }
}
