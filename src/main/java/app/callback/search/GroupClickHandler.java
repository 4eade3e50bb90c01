package app.callback.search;

import android.view.View;
import android.widget.ExpandableListView;

import jp.co.rentenor.crewmembersapp.activity.search.SearchCategoryFragment;

/**
 * Opens or closes one main-genre group of the category picker. One group is open at a time, so
 * opening a group closes the others and scrolls it to the top.
 */
public class GroupClickHandler implements ExpandableListView.OnGroupClickListener {
    private final SearchCategoryFragment fragment;

    public GroupClickHandler(SearchCategoryFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (!fragment.isCurrentFragment()) {
            return true;
        }
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            int count = parent.getExpandableListAdapter().getGroupCount();
            for (int i = 0; i < count; i++) {
                if (i != groupPosition && parent.isGroupExpanded(i)) {
                    parent.collapseGroup(i);
                }
            }
            parent.expandGroup(groupPosition);
            parent.setSelectedGroup(groupPosition);
        }
        // Handled here, so the list does not toggle the group a second time.
        return true;
    }
}
