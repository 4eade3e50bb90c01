package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.home.SceneDetailsFragment;

public class SceneClickListener implements View.OnClickListener {
    public final SceneAdapter.RecommendViewHolder.RecommendBinding holder;
    public final SceneAdapter.RecommendViewHolder.RecommendData item;

    public SceneClickListener(SceneAdapter.RecommendViewHolder viewHolder,
                               SceneAdapter.RecommendViewHolder.RecommendBinding holder,
                               SceneAdapter.RecommendViewHolder.RecommendData item) {
        this.holder = holder;
        this.item = item;
    }
    @Override
    public void onClick(View v) {
        // The cast requires the binding's listener to be a SceneDetailsFragment.RecommendListener.
        // Only the coordinate id is passed on.
        SceneAdapter.RecommendItemListener listener = holder.listener;
        String coordinate = item.coordinate.id;
        ((SceneDetailsFragment.RecommendListener) listener).onRecommendClick(coordinate);
    }
}
