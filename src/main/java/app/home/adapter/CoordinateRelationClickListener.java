package app.home.adapter;

import android.text.TextUtils;
import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

/**
 * Tap on a related coordinate of the coordinate details list: opens that coordinate's details and
 * records the tap in both Karte and analytics.
 */
public class CoordinateRelationClickListener implements View.OnClickListener {
    public final CoordinateMenu.StaffDetailsHolder holder;
    public final CoordinateMenu.StaffDetailsHolder.StaffDetailsData data;

    public CoordinateRelationClickListener(CoordinateMenu.StaffDetailsHolder holder,
                                           CoordinateMenu.StaffDetailsHolder.StaffDetailsData data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        String coordinateId = data.item.coordinate;
        // A row without a coordinate id, a fragment that is not current or a busy fragment
        // ignores the tap.
        if (TextUtils.isEmpty(coordinateId) || !holder.fragment.isCurrentFragment()
                || holder.fragment.buttonClickLocked) {
            CoordinateMenu.tag();
            return;
        }
        holder.fragment.lockButtonClick();
        holder.fragment.showCoordinateDetails(coordinateId);

        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.COORDINATE_RELATION, null, null);
        AnalyticsTracker.instance.track("coordinate_relation", null);
    }
}
