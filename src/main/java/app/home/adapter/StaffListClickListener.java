/*
 * Opens the coordinate staff list from the staff banner. It first records an analytics event and
 * requires the fragment to be current and not click-locked.
 */
package app.home.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.data.AnalyticsTracker;

import jp.co.rentenor.crewmembersapp.activity.coordinate.CoordinateStaffListFragment;

public class StaffListClickListener implements View.OnClickListener {
    public final FeatureListHelper.StaffViewHolder owner;

    public StaffListClickListener(FeatureListHelper.StaffViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Sent before the checks, so rejected taps are still tracked.
        AnalyticsTracker.instance.track("home_staff_list", null);
        // StaffCoordinateList
        if (!owner.fragment.isCurrentFragment()) {
            // Both rejected paths call getTag instead of navigating.
            FeatureListHelper.getTag();
            return;
        }
        if (owner.fragment.buttonClickLocked) {
            FeatureListHelper.getTag();
            return;
        }
        owner.fragment.lockButtonClick();

        Fragment fragment = new CoordinateStaffListFragment();
        Bundle args = new Bundle();
        args.putString("coordinate_staff_list_key", "staff_banner_key");
        fragment.setArguments(args);
        // The bundle is read back from the fragment and extended with the animation value, so the
        // fragment ends up with both keys.
        args = fragment.getArguments();
        args.putInt("BUNDLE_ID_ANIMATION", 1);
        fragment.setArguments(args);
        owner.fragment.showFragment(fragment, true);
    }
}
