package app.home.adapter;

import android.view.View;

import app.data.AnalyticsTracker;
import app.storage.AppPreferences;
import app.util.CommonUtils;

/**
 * The "more" button of the home feature banners: opens the feature (issue) list for the gender
 * the user selected, women's when none is selected.
 */
public class FeatureClickListener2 implements View.OnClickListener {
    public final FeatureListHelper.BannerViewHolder owner;
    public final FeatureListHelper.BannerViewHolder.BannerData data;

    public FeatureClickListener2(FeatureListHelper.BannerViewHolder owner,
                                 FeatureListHelper.BannerViewHolder.BannerData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        // Logged before the checks, so ignored taps are counted too.
        AnalyticsTracker.instance.track("home_feature_list", null);
        if (!owner.fragment.isCurrentFragment() || owner.fragment.buttonClickLocked) {
            FeatureListHelper.getTag();
            return;
        }
        owner.fragment.lockButtonClick();
        boolean isMen = AppPreferences.getSelectGenre(owner.fragment.getContext()) == CommonUtils.Gender.MEN;
        owner.fragment.showIssueList(isMen);
    }
}
