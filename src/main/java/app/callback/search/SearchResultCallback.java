/*
 * Holds a SearchResultFragment so the suggestion adapter's SuggestPayload contract can reach that
 * fragment.
 */
package app.callback.search;

import app.home.adapter.SearchSuggestAdapter;

import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

public class SearchResultCallback implements SearchSuggestAdapter.SuggestPayload {
    public final SearchResultFragment fragment;

    public SearchResultCallback(SearchResultFragment fragmentRef) {
        fragment = fragmentRef;
    }

}
