package app.home.adapter;

import android.os.Bundle;
import android.view.View;

import app.data.AnalyticsTracker;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.home.SceneListFragment;

/**
 * The "more" button of the home scene section: opens the scene list.
 */
public class SceneListClickListener implements View.OnClickListener {
    public final FeatureListHelper.SceneViewHolder owner;

    public SceneListClickListener(FeatureListHelper.SceneViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Logged before the checks, so ignored taps are counted too.
        AnalyticsTracker.instance.track("home_scene_list", null);
        if (!owner.fragment.isCurrentFragment() || owner.fragment.buttonClickLocked) {
            FeatureListHelper.getTag();
            return;
        }
        owner.fragment.lockButtonClick();

        RenteNorFragment root = owner.fragment;
        // Without an activity there is nowhere to show the list.
        if (root.getNanoActivity() != null) {
            SceneListFragment fragment = new SceneListFragment();
            Bundle args = new Bundle();
            args.putString("BUNDLE_ID_TAG", SceneListFragment.TAG);
            args.putInt("BUNDLE_ID_ANIMATION", 1);
            fragment.setArguments(args);
            root.showFragment(fragment, true);
        }
    }
}
