/*
 * Opens product details for a recently viewed item code when its thumbnail is tapped. The tap is
 * ignored while the fragment is not current or while button clicks are locked.
 */
package app.home.adapter;

import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

public class RecentItemClickListener implements View.OnClickListener {
        public final ThumbnailAdapter adapter;
        public final String itemCode;

        public RecentItemClickListener(ThumbnailAdapter adapter, String itemCode) {
            this.adapter = adapter;
            this.itemCode = itemCode;
        }

        @Override
        public void onClick(View view) {
            if (!adapter.fragment.isCurrentFragment()) { return; }
            if (adapter.fragment.buttonClickLocked) { return; }

            AnalyticsTracker.instance.track("home_recent_item", itemCode);
            KarteManager.instance.sendEvent(KarteManager.ScreenEvent.HOME_RECENT_ITEM, null, null);
            // Clicks are locked before the details are opened, so a second quick tap returns early
            // at the buttonClickLocked check.
            adapter.fragment.lockButtonClick();
            adapter.fragment.showProductDetails(itemCode);
        }
    }
