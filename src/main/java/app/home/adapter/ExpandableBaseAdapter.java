package app.home.adapter;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * Base of the expandable group/child lists built from row maps (SearchCategoryFragment's category
 * list): each row's values under the "from" keys are bound to the "to" views of the group or child
 * layout. Subclasses decorate the rows in getGroupView/getChildView.
 */
public class ExpandableBaseAdapter extends SimpleExpandableListAdapter {

    public ExpandableBaseAdapter(Context context,
                                 List<? extends Map<String, ?>> groupData,
                                 int groupLayout, String[] groupFrom, int[] groupTo,
                                 List<? extends List<? extends Map<String, ?>>> childData,
                                 int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo,
                childData, childLayout, childFrom, childTo);
    }
}
