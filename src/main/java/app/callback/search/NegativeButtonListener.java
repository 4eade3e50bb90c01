package app.callback.search;

import android.content.DialogInterface;

import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

/**
 * The sort dialog's cancel button: closes the dialog and leaves the sort order as it was.
 */
public class NegativeButtonListener implements DialogInterface.OnClickListener {
    private final SearchResultFragment fragment;

    public NegativeButtonListener(SearchResultFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SearchResultFragment.dismissSortDialog(fragment);
    }
}
