/*
 * A category tag that holds only the category callback; the view holder argument is discarded.
 */
package app.home.adapter;

public class SelectionHolder implements CategoryAdapter.CategoryTag {
    public final ProductListAdapter2.CategoryCallback target;

    public SelectionHolder(ProductListAdapter2.CategoryViewHolder target, ProductListAdapter2.CategoryCallback callback) {
        this.target = callback;
    }
}
