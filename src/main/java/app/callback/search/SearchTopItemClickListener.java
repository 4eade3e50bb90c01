/*
 * When a keyword suggestion is tapped on SearchTopFragment, it takes that suggestion's keyword and
 * logs a search-word event with both trackers. It then hands the keyword to submitSearchWord.
 */
package app.callback.search;

import android.view.View;
import android.widget.AdapterView;

import app.coordinate.model.KeywordSuggestResponse;
import app.data.AnalyticsTracker;
import app.data.KarteManager;

import jp.co.rentenor.crewmembersapp.activity.search.SearchTopFragment;

public class SearchTopItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchTopFragment fragment;

    public SearchTopItemClickListener(SearchTopFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // The tapped position indexes results.list directly, so the list rows must map one to one
        // to those results.
        KeywordSuggestResponse.KeywordSuggest suggest = fragment.suggestionAdapter.results.list.get(position);
        String keyword = suggest.keyword;
        AnalyticsTracker.instance.track("search_word", null);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_SEARCH_WORD, null, null);
        SearchTopFragment.submitSearchWord(fragment, keyword);
    }

}
