/*
 * Forwards a favourite tap on a goods card to the binding's itemListener, passing the id the
 * layout reports. The view holder given to the constructor is not kept.
 */
package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.widget.GoodsLayout;

public class GoodsSelectListener implements GoodsLayout.OnFavoriteClickListener {
    public final SceneAdapter.GoodsViewHolder.GoodsBinding binding;

    public GoodsSelectListener(SceneAdapter.GoodsViewHolder viewHolder, SceneAdapter.GoodsViewHolder.GoodsBinding binding) {
        this.binding = binding;
    }

    /**
     * binding.itemListener receives the goods id passed to onSelected.
     */
    @Override
    public void onSelected(String s, View view) {
        binding.itemListener.onItemClick(s);
    }
}
