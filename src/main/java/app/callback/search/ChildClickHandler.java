package app.callback.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import app.coordinate.model.CategoryList;
import app.coordinate.model.GenreSelection;

import java.util.Map;

import jp.co.rentenor.crewmembersapp.activity.search.SearchCategoryFragment;

/**
 * Toggles one sub-genre row of the category picker. The choice goes into the fragment's working
 * list (categories), which the done button later copies into the shared request; the row's CHECK
 * value follows it so getChildView shows the box.
 */
public class ChildClickHandler implements ExpandableListView.OnChildClickListener {
    private final SearchCategoryFragment fragment;

    public ChildClickHandler(SearchCategoryFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (!fragment.isCurrentFragment()) {
            return true;
        }
        SearchCategoryFragment.CategoryAdapter adapter =
                (SearchCategoryFragment.CategoryAdapter) parent.getExpandableListAdapter();
        Map<String, String> group = (Map<String, String>) adapter.getGroup(groupPosition);
        Map<String, String> child = (Map<String, String>) adapter.getChild(groupPosition, childPosition);
        String mainName = group.get("NAME");
        String mainGenre = group.get("GENRE");
        String subName = child.get("NAME");
        String subGenre = child.get("GENRE");
        CategoryList categories = fragment.categories;

        int index = categories.indexOf(mainName, mainGenre, subName, subGenre);
        if (index != -1) {
            // A checked row is unchecked and leaves the working list.
            categories.categories.remove(index);
            child.put("CHECK", "");
        } else {
            // Only one main genre can be chosen at a time: entries of other groups are dropped and
            // their rows unchecked.
            for (int i = categories.size() - 1; i >= 0; i--) {
                GenreSelection entry = categories.get(i);
                if (!TextUtils.equals(entry.mainGenre, mainGenre)) {
                    if (entry.mainPosition >= 0 && entry.mainPosition != groupPosition) {
                        fragment.clearGroupChecks(parent, entry.mainPosition);
                    }
                    categories.categories.remove(i);
                }
            }
            if (TextUtils.equals(mainGenre, subGenre)) {
                // The row whose genre equals its group's stands for the whole genre and replaces
                // every other choice in the group.
                for (int i = categories.size() - 1; i >= 0; i--) {
                    if (TextUtils.equals(categories.get(i).mainGenre, mainGenre)) {
                        categories.categories.remove(i);
                    }
                }
                fragment.clearGroupChecks(parent, groupPosition);
            } else {
                // A specific sub genre drops only the whole-genre choice of its group, so several
                // specific sub genres add up.
                for (int i = categories.size() - 1; i >= 0; i--) {
                    GenreSelection entry = categories.get(i);
                    if (TextUtils.equals(entry.mainGenre, mainGenre)
                            && TextUtils.equals(entry.mainGenre, entry.subGenre)) {
                        categories.categories.remove(i);
                        uncheckWholeGenreRow(adapter, groupPosition);
                    }
                }
            }
            categories.categories.add(new GenreSelection(mainName, mainGenre, subName, subGenre,
                    groupPosition, childPosition));
            child.put("CHECK", "1");
        }
        // The adapter's handler redraws the list from the updated row maps.
        adapter.handler.sendEmptyMessage(0);
        return true;
    }

    /**
     * Clears CHECK on the group's whole-genre row, the child whose GENRE equals the group's.
     */
    @SuppressWarnings("unchecked")
    private static void uncheckWholeGenreRow(SearchCategoryFragment.CategoryAdapter adapter, int groupPosition) {
        Map<String, String> group = (Map<String, String>) adapter.getGroup(groupPosition);
        int count = adapter.getChildrenCount(groupPosition);
        for (int i = 0; i < count; i++) {
            Map<String, String> row = (Map<String, String>) adapter.getChild(groupPosition, i);
            if (TextUtils.equals(row.get("GENRE"), group.get("GENRE"))) {
                row.put("CHECK", "");
            }
        }
    }
}
