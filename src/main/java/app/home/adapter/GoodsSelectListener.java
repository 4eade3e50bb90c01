package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.home.SceneDetailsFragment;
import jp.co.rentenor.crewmembersapp.widget.GoodsLayout;

public class GoodsSelectListener implements GoodsLayout.OnFavoriteClickListener {
    public final SceneAdapter.GoodsViewHolder.GoodsBinding binding;

    public GoodsSelectListener(SceneAdapter.GoodsViewHolder viewHolder, SceneAdapter.GoodsViewHolder.GoodsBinding binding) {
        this.binding = binding;
    }

    /**
     * binding.itemListener must be a SceneDetailsFragment.FavoriteClickHandler. It receives the
     * string passed to onSelected.
     */
    @Override
    public void onSelected(String s, View view) {
        ((SceneDetailsFragment.FavoriteClickHandler) binding.itemListener).onFavoriteSelected(s);
    }
}
