/*
 * Holds a SearchResultFragment so the suggestion adapter's SearchKeyPayload contract can reach
 * that fragment.
 */
package app.callback.search;

import app.home.adapter.SearchSuggestAdapter;

import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

public class SearchResultSecondaryCallback implements SearchSuggestAdapter.SearchKeyPayload {
    public final SearchResultFragment fragment;

    public SearchResultSecondaryCallback(SearchResultFragment fragmentRef) {
        fragment = fragmentRef;
    }

}
