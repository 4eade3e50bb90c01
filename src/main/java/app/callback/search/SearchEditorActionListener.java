/*
 * Handles the keyboard's search action on a SearchResultFragment's keyword field. It resets the
 * fragment to its empty view and hides the keyboard, then adds the typed word to the shared
 * filter's brand list and starts a new search. Any other editor action is returned unhandled.
 */
package app.callback.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.data.AnalyticsTracker;
import app.data.ColorSettings;
import app.data.KarteManager;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final SearchResultFragment fragment;

    public SearchEditorActionListener(SearchResultFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        // Clearing currentKeyword means that text typed later is never treated as already handled.
        fragment.currentKeyword = "";
        fragment.resultContainer.setVisibility(View.GONE);
        fragment.emptyView.setVisibility(View.VISIBLE);
        CommonUtils.hideKeyboard(fragment.context, fragment.keywordInput);
        CharSequence searchWord = v.getEditableText().toString();
        // Empty input still consumes the action, after the view was reset and the keyboard hidden,
        // so nothing is added to the filter.
        if (TextUtils.isEmpty(searchWord)) {
            return true;
        }
        // While the fragment's click lock is held, returning false leaves the action unconsumed,
        // so a second search cannot start.
        if (fragment.buttonClickLocked) {
            return false;
        }
        fragment.lockButtonClick();
        ColorSettings.instance.filter.brands.add(String.valueOf(searchWord));
        fragment.populateSearchKeys();
        // The field is cleared only after the word has been stored in the filter.
        v.setText("");
        AnalyticsTracker.instance.track("search_word", null);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_SEARCH_WORD, null, null);
        fragment.requestSearch();
        return true;
    }
}
