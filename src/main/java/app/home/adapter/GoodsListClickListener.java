package app.home.adapter;

/**
 * The goods pager's click listener for a scene goods list row: carries the row's binding, whose
 * clickListener receives the tapped goods.
 */
public class GoodsListClickListener implements GoodsPagerAdapter.GoodsClickListener {
    public final SceneAdapter.GoodsListViewHolder holder;
    public final SceneAdapter.GoodsListViewHolder.GoodsListBinding binding;

    public GoodsListClickListener(SceneAdapter.GoodsListViewHolder holder,
                                  SceneAdapter.GoodsListViewHolder.GoodsListBinding binding) {
        this.holder = holder;
        this.binding = binding;
    }
}
