package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;

/**
 * Tap on a recommended scene of the scene details list: opens that scene's details.
 */
public class SceneClickListener implements View.OnClickListener {
    public final SceneAdapter.RecommendViewHolder viewHolder;
    public final SceneAdapter.RecommendViewHolder.RecommendBinding holder;
    public final SceneAdapter.RecommendViewHolder.RecommendData item;

    public SceneClickListener(SceneAdapter.RecommendViewHolder viewHolder,
                               SceneAdapter.RecommendViewHolder.RecommendBinding holder,
                               SceneAdapter.RecommendViewHolder.RecommendData item) {
        this.viewHolder = viewHolder;
        this.holder = holder;
        this.item = item;
    }
    @Override
    public void onClick(View v) {
        // Taps are dropped while the fragment is not current or busy; the lock is taken before
        // the scene opens, so a second tap is dropped too.
        RenteNorFragment fragment = viewHolder.fragment;
        if (!fragment.isCurrentFragment() || fragment.buttonClickLocked) {
            return;
        }
        fragment.lockButtonClick();
        fragment.showSceneDetails(item.item.scene);
    }
}
