package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.home.SceneDetailsFragment;

public class SceneDetailClickListener implements View.OnClickListener {
    public final SceneAdapter.GoodsViewHolder.GoodsBinding binding;
    public final SceneAdapter.GoodsViewHolder.GoodsData data;

    public SceneDetailClickListener(SceneAdapter.GoodsViewHolder viewHolder, SceneAdapter.GoodsViewHolder.GoodsBinding binding, SceneAdapter.GoodsViewHolder.GoodsData data) {
        this.binding = binding;
        this.data = data;
    }
    /**
     * binding.clickListener must be a SceneDetailsFragment.GoodsClickHandler, or the cast throws.
     * It receives the goods of the tapped card.
     */
    @Override
    public void onClick(View itemView) {
        ((SceneDetailsFragment.GoodsClickHandler) binding.clickListener).onGoodsSelected(data.item.goods);
    }
}
