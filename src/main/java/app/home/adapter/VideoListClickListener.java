/*
 * Opens the video list screen from a feature list cell. Every tap is first reported to the
 * analytics tracker as home_video_list, even a tap the guards then ignore. Navigation also
 * requires getNanoActivity to return non-null.
 */
package app.home.adapter;

import android.os.Bundle;
import android.view.View;

import app.data.AnalyticsTracker;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.home.VideoListFragment;

public class VideoListClickListener implements View.OnClickListener
{
    public final FeatureListHelper.VideoViewHolder presenter;

    public VideoListClickListener(FeatureListHelper.VideoViewHolder holder)
    {
        presenter = holder;
    }

    @Override
    public void onClick(View v)
    {
        // 解析用
        AnalyticsTracker.instance.track("home_video_list", null);

        // Taps are ignored while the fragment is not current or is locked. lockButtonClick runs only
        // after both checks pass.
        if (!presenter.fragment.isCurrentFragment())
        {
            FeatureListHelper.getTag();
            return;
        }

        if (presenter.fragment.buttonClickLocked)
        {
            FeatureListHelper.getTag();
            return;
        }

        presenter.fragment.lockButtonClick();

        RenteNorFragment rootFragment = presenter.fragment;
        if (rootFragment.getNanoActivity() != null)
        {
            // Arguments are set first so getArguments returns a bundle to write into. The new
            // fragment carries BUNDLE_ID_ANIMATION set to 1, and it is shown through the root
            // fragment with true passed to showFragment.
            VideoListFragment fragment = new VideoListFragment();
            fragment.setArguments(new Bundle());
            Bundle bundle = fragment.getArguments();
            bundle.putInt("BUNDLE_ID_ANIMATION", 1);
            fragment.setArguments(bundle);
            rootFragment.showFragment(fragment, true);
        }
    }
}
