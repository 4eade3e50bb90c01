package app.callback.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Map;

import jp.co.rentenor.crewmembersapp.activity.search.SearchFacetFragment;

/**
 * Toggles one facet row. The row's name joins or leaves the fragment's selectedFacets, which the
 * done button writes into the request, and its CHECK value follows so the row redraws checked or
 * not.
 */
public class FacetClickListener implements AdapterView.OnItemClickListener {
    private final SearchFacetFragment fragment;
    private final ListView listView;

    public FacetClickListener(SearchFacetFragment fragmentRef, ListView listView) {
        fragment = fragmentRef;
        this.listView = listView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!fragment.isCurrentFragment()) {
            return;
        }
        Map<String, String> row = (Map<String, String>) parent.getItemAtPosition(position);
        if (row == null) {
            return;
        }
        String name = row.get("NAME");
        if (TextUtils.equals(row.get("CHECK"), "1")) {
            row.put("CHECK", "");
            fragment.selectedFacets.remove(name);
        } else {
            row.put("CHECK", "1");
            if (!fragment.selectedFacets.contains(name)) {
                fragment.selectedFacets.add(name);
            }
        }
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
    }
}
