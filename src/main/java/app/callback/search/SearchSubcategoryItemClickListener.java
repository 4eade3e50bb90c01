/*
 * When a subgenre row is tapped, it updates the genre selections in the shared ColorSettings
 * filter. If the fragment is still current, it then logs the event and shows the search results. A
 * row that is already selected leaves the filter unchanged. A new choice first drops selections
 * under other parent genres, then drops either all entries of this parent or only its parent-wide
 * entry, and then adds the choice.
 */
package app.callback.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.WrapperListAdapter;

import app.coordinate.model.GenreCatalog;
import app.coordinate.model.GenreSelection;
import app.coordinate.model.GoodsListRequest;
import app.data.AnalyticsTracker;
import app.data.ColorSettings;
import app.data.KarteManager;
import app.home.adapter.TextListAdapter;

import jp.co.rentenor.crewmembersapp.activity.search.SearchSubcategoryFragment;

public class SearchSubcategoryItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchSubcategoryFragment fragment;

    public SearchSubcategoryItemClickListener(SearchSubcategoryFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        WrapperListAdapter wrapper = (WrapperListAdapter) adapterView.getAdapter();
        TextListAdapter adapter = (TextListAdapter) wrapper.getWrappedAdapter();
        // The position is shifted by one because the wrapping adapter puts one row ahead of the
        // TextListAdapter's items, so tapping position 3 reads item 2.
        GenreCatalog.SubGenre sub = (GenreCatalog.SubGenre) adapter.getItem(i - 1);
        GoodsListRequest filter = ColorSettings.instance.filter;
        GenreCatalog.GenreCategory parent = adapter.group;
        // -1 means no existing selection matches this parent and subgenre pair.
        int offset = filter.filter.indexOf(parent.name, parent.genre, sub.name, sub.genre);
        if (offset == -1) {
            if (!filter.filter.isEmpty()) {
                // Each loop walks backward so that a removal does not shift entries that have not
                // been visited yet.
                for (int idx = filter.filter.size() - 1; idx >= 0; idx--) {
                    GenreSelection entity = filter.filter.get(idx);
                    if ((entity != null) && !TextUtils.equals(entity.mainGenre, parent.genre)) {
                        filter.filter.categories.remove(idx);
                    }

                }
                // A subgenre whose genre equals its parent's is the parent-wide choice, and it
                // replaces every selection under that parent.
                if (TextUtils.equals(parent.genre, sub.genre)) {
                    for (int idx = filter.filter.size() - 1; idx >= 0; idx--) {
                        GenreSelection entity = filter.filter.get(idx);
                        if (entity != null) {
                            if (TextUtils.equals(entity.mainGenre, parent.genre)) {
                                filter.filter.categories.remove(idx);
                            }
                        }
                    }
                } else {
                    // A specific subgenre removes only the parent-wide entry, so sibling subgenres
                    // stay combined. For example, holding (A,A) and (A,A1) and tapping A2 leaves
                    // (A,A1) and adds (A,A2).
                    for (int i1 = filter.filter.size() - 1; i1 >= 0; i1--) {
                        GenreSelection entity = filter.filter.get(i1);
                        if (entity != null) {
                            if (TextUtils.equals(entity.mainGenre, parent.genre)) {
                                if (TextUtils.equals(entity.mainGenre, entity.subGenre)) {
                                    filter.filter.categories.remove(i1);
                                }

                            }
                        }
                    }
                }

            }
            filter.filter.add(parent.name, parent.genre, sub.name, sub.genre);
        }
        // The filter is updated even when the fragment is no longer current, but no search is
        // shown in that case.
        if (!fragment.isCurrentFragment()) {
            return;
        }
        AnalyticsTracker.instance.track("search_category", null);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_SEARCH_CATEGORY, null, null);
        fragment.showSearchResults(false);
    }
}
