/*
 * Opens a staff member's details when a profile card is tapped, through the adapter's fragment.
 */
package app.home.adapter;

import android.view.View;

import app.coordinate.model.Staff;
import app.data.AnalyticsTracker;

public class StaffClickListener implements View.OnClickListener {
    public final CrewProfileAdapter adapter;
    public final Staff member;

    public StaffClickListener(CrewProfileAdapter adapter, Staff member) {
        this.adapter = adapter;
        this.member = member;
    }

    @Override
    public void onClick(View v) {
        // Tracked before the checks, so taps rejected below are still counted.
        AnalyticsTracker.instance.track("home_staff", null);
        // StaffDetail
        if (!adapter.fragment.isCurrentFragment()) return;
        if (adapter.fragment.buttonClickLocked) return;
        // Locks before navigating, so further taps are rejected.
        adapter.fragment.lockButtonClick();

        adapter.fragment.showStaffDetails(member.staff);
    }
};
