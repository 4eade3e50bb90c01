package app.callback.search;

import android.view.View;
import android.widget.AdapterView;

import app.coordinate.model.KeywordSuggestResponse;
import app.data.AnalyticsTracker;
import app.data.ColorSettings;
import app.data.KarteManager;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

/**
 * A tap on a keyword suggestion of the results screen searches for that word, the same way as
 * submitting it from the keyboard: the word joins the shared filter's brands, the chips are
 * rebuilt, the field is cleared and a new search runs.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchResultFragment fragment;

    public ItemClickListener(SearchResultFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!fragment.isCurrentFragment() || fragment.buttonClickLocked || fragment.listAdapter == null) {
            return;
        }
        fragment.lockButtonClick();
        KeywordSuggestResponse.KeywordSuggest suggest =
                (KeywordSuggestResponse.KeywordSuggest) fragment.listAdapter.getItem(position);
        String keyword = suggest.keyword;
        // The suggestion list closes before the search starts.
        fragment.resultContainer.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(View.VISIBLE);
        CommonUtils.hideKeyboard(fragment.context, fragment.keywordInput);
        ColorSettings.instance.filter.brands.add(keyword);
        fragment.populateSearchKeys();
        // Clearing the field triggers the text watcher, which sends no request for empty text.
        fragment.keywordInput.setText("");
        AnalyticsTracker.instance.track("search_word", null);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_SEARCH_WORD, null, null);
        fragment.requestSearch();
    }
}
