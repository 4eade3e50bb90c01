/*
 * Opens the coordinate details for a staff coordinate entry when its card is tapped, then reports
 * the tap to KarteManager as a STAFF_COORDINATE screen event and to the analytics tracker as
 * staff_coordinate. While the holder's fragment is not current or clicks are locked, the tap is
 * dropped and nothing is reported.
 */
package app.home.adapter;

import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

public class StaffDetailsClickListener implements View.OnClickListener
{
    public final StaffListAdapter.StaffDetailsViewHolder host;
    public final StaffListAdapter.StaffDetailsViewHolder.StaffDetailsData data;

    public StaffDetailsClickListener(StaffListAdapter.StaffDetailsViewHolder presenter, StaffListAdapter.StaffDetailsViewHolder.StaffDetailsData target)
    {
        host = presenter;
        data = target;
    }

    @Override
    public void onClick(View v)
    {
        String staffCoordinatedId = data.data.coordinate;
        if (!host.fragment.isCurrentFragment())
        {
            StaffListAdapter.getTag();
            return;
        }

        if (host.fragment.buttonClickLocked)
        {
            StaffListAdapter.getTag();
            return;
        }
        // The lock is taken before navigating, so a repeat tap meets the buttonClickLocked check
        // above.
        host.fragment.lockButtonClick();

        host.fragment.showCoordinateDetails(data.data.coordinate);

        // Karte
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.STAFF_COORDINATE, null, null);

        //解析
        AnalyticsTracker.instance.track("staff_coordinate", null);
    }
}
