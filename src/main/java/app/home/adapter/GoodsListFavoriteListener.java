package app.home.adapter;

/**
 * The goods pager's favourite listener for a scene goods list row: carries the row's binding,
 * whose itemListener receives the goods whose favourite mark was tapped.
 */
public class GoodsListFavoriteListener implements GoodsPagerAdapter.GoodsNameClickListener {
    public final SceneAdapter.GoodsListViewHolder holder;
    public final SceneAdapter.GoodsListViewHolder.GoodsListBinding binding;

    public GoodsListFavoriteListener(SceneAdapter.GoodsListViewHolder holder,
                                     SceneAdapter.GoodsListViewHolder.GoodsListBinding binding) {
        this.holder = holder;
        this.binding = binding;
    }
}
