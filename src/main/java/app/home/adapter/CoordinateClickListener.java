package app.home.adapter;

import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

/**
 * Opens product details for the coordinate item's goods and records the tap in both Karte and
 * analytics.
 */
public class CoordinateClickListener implements View.OnClickListener
{
    public final CoordinateMenu.GoodsListHolder holder;
    public final CoordinateMenu.GoodsListHolder.GoodsListData item;

    @Override
    public void onClick(View view)
    {
        String itemId = item.item.goods;
        // If the fragment is not current or is already loading, the tap is ignored.
        if (!holder.fragment.isCurrentFragment())
        {
            CoordinateMenu.tag();
            return;
        }
        if (holder.fragment.buttonClickLocked)
        {
            CoordinateMenu.tag();
            return;
        }
        CoordinateMenu.GoodsListHolder j = holder;
        j.fragment.lockButtonClick();
        j.fragment.showProductDetails(itemId);
        // Events are sent only after the details request, so ignored taps are never tracked.
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.COORDINATE_ITEM, null, null);
        AnalyticsTracker tracker = AnalyticsTracker.instance;
        tracker.track("coordinate_item", null);
    }

    public CoordinateClickListener(CoordinateMenu.GoodsListHolder holder, CoordinateMenu.GoodsListHolder.GoodsListData item)
    {
        this.holder = holder;
        this.item = item;
    }
}
