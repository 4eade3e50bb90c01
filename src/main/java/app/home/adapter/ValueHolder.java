/*
 * An item tag that holds only the hashtag callback. The view holder passed to the constructor is
 * not kept.
 */
package app.home.adapter;

public class ValueHolder implements MixedListAdapter.ItemTag {
    public final ProductListAdapter2.HashtagCallback value;

    public ValueHolder(ProductListAdapter2.HashtagViewHolder hashtagViewHolder, ProductListAdapter2.HashtagCallback target) {
        this.value = target;
    }
}
