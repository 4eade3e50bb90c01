package app.home.adapter;

public class ValueHolder implements MixedListAdapter.ItemTag {
    public final SearchConditionAdapter.HashtagCallback value;

    /**
     * Keeps only the callback; the hashtag view holder is not stored.
     */
    public ValueHolder(SearchConditionAdapter.HashtagViewHolder hashtagViewHolder, SearchConditionAdapter.HashtagCallback target) {
        this.value = target;
    }
}
