package app.home.adapter;

public class SelectionHolder implements MixedAdapter.ViewTypeMarker {
    public final SearchConditionAdapter.CategoryCallback target;

    /**
     * Keeps only the callback; the view holder argument is not stored.
     */
    public SelectionHolder(SearchConditionAdapter.CategoryViewHolder target, SearchConditionAdapter.CategoryCallback callback) {
        this.target = callback;
    }
}
