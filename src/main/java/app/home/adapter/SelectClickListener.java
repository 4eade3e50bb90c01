package app.home.adapter;

import android.view.View;

/**
 * On click, passes content.info to onHashtagPicked on the value held by the action's tag. That
 * tag must be a ValueHolder, or the cast throws.
 */
public class SelectClickListener implements View.OnClickListener {
    public final MixedListAdapter.HashtagViewHolder.HashtagData action;
    public final MixedListAdapter.HashtagViewHolder.ItemInfo content;

    public SelectClickListener(MixedListAdapter.HashtagViewHolder itemData, MixedListAdapter.HashtagViewHolder.HashtagData itemAction, MixedListAdapter.HashtagViewHolder.ItemInfo itemContent) {
        action = itemAction;
        content = itemContent;
    }

    @Override
    public void onClick(View itemView) {
       ((ValueHolder)action.tag).value.onHashtagPicked(content.info);
    }
}
