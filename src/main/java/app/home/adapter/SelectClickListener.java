package app.home.adapter;

import android.view.View;

/**
 * On click, passes content.genre to select on the value held by the action's listener. That
 * listener must be a ValueHolder, or the cast throws.
 */
public class SelectClickListener implements View.OnClickListener {
    public final TagListAdapter.TagItemData.TagItemAction action;
    public final TagListAdapter.TagItemData.TagItemContent content;

    public SelectClickListener(TagListAdapter.TagItemData itemData, TagListAdapter.TagItemData.TagItemAction itemAction, TagListAdapter.TagItemData.TagItemContent itemContent) {
        action = itemAction;
        content = itemContent;
    }

    @Override
    public void onClick(View itemView) {
       ((ValueHolder)action.listener).value.select(content.genre);
    }
}
