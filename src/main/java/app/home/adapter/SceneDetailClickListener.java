/*
 * Forwards a tap on a goods card to the binding's clickListener with the card's goods id. The
 * goods view holder attaches it only when that listener is non-null, and the holder argument is
 * not stored.
 */
package app.home.adapter;

import android.view.View;

public class SceneDetailClickListener implements View.OnClickListener {
    public final SceneAdapter.GoodsViewHolder.GoodsBinding binding;
    public final SceneAdapter.GoodsViewHolder.GoodsData data;

    public SceneDetailClickListener(SceneAdapter.GoodsViewHolder viewHolder, SceneAdapter.GoodsViewHolder.GoodsBinding binding, SceneAdapter.GoodsViewHolder.GoodsData data) {
        this.binding = binding;
        this.data = data;
    }
    /**
     * binding.clickListener receives the goods of the tapped card.
     */
    @Override
    public void onClick(View itemView) {
        binding.clickListener.onGoodsClick(data.item.goods);
    }
}
