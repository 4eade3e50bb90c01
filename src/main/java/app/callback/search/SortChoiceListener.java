package app.callback.search;

import android.content.DialogInterface;

import app.coordinate.model.GoodsListRequest;
import app.data.ColorSettings;

import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

/**
 * A choice in the sort dialog. The position indexes R.array.sort_items, whose entries follow the
 * order of GoodsListRequest.SortOrder, so it becomes the filter's sort order. The label is
 * updated, the dialog closed and the search sent again; choosing the current order only closes the
 * dialog.
 */
public class SortChoiceListener implements DialogInterface.OnClickListener {
    private final SearchResultFragment fragment;

    public SortChoiceListener(SearchResultFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SearchResultFragment.dismissSortDialog(fragment);
        GoodsListRequest.SortOrder[] orders = GoodsListRequest.SortOrder.values();
        if (which < 0 || which >= orders.length || which == fragment.sortIndex) {
            return;
        }
        fragment.sortIndex = which;
        ColorSettings.instance.filter.sortOrder = orders[which];
        if (fragment.sortLabels != null && which < fragment.sortLabels.length) {
            fragment.sortTextView.setText(fragment.sortLabels[which]);
        }
        fragment.requestSearch();
    }
}
