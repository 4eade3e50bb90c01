/*
 * Opens the scene detail for a banner's code when it is tapped. The analytics event and the log
 * line are sent on every click, before the checks run, so they also count taps that are then
 * ignored because the fragment is not current or its click lock is held.
 */
package app.home.adapter;

import android.view.View;

import app.data.AnalyticsTracker;

import util.log.Logger;

/**
 * シーンバナーアイテムのクリックリスナ
 */
public class HomeSceneClickListener implements View.OnClickListener {

    public final SceneListAdapter.SceneViewHolder outer;
    public final SceneListAdapter.SceneViewHolder.SceneData entry;

    public HomeSceneClickListener(SceneListAdapter.SceneViewHolder outer,
            SceneListAdapter.SceneViewHolder.SceneData entry) {
        this.outer = outer;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        String tag = SceneListAdapter.getTag();

        AnalyticsTracker.instance.track("home_scene", null);
        Logger.info("シーンバナーアイテム is Clicked");

        if (!outer.fragment.isCurrentFragment()) {
            Logger.warn(tag, "no show Fragment");
            return;
        }
        if (outer.fragment.buttonClickLocked) {
            Logger.warn(tag, "click wait");
            return;
        }
        outer.fragment.lockButtonClick();
        outer.fragment.showSceneDetails(entry.code);
    }
}
