/*
 * Reacts after each edit of the keyword field. Empty text hides the results and shows the empty
 * view. Changed non-empty text requests styling data with the fragment's loadCallback.
 * currentKeyword records the last text handled, so the same text does not send a second request.
 */
package app.callback.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.data.ContentRepository;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

public class SearchTextWatcher implements TextWatcher {
    private final SearchResultFragment fragment;

    public SearchTextWatcher(SearchResultFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String incomingText = s.toString();
        if (TextUtils.isEmpty(incomingText)) {
            fragment.resultContainer.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            // Identical text returns early and leaves currentKeyword as it is.
            if (TextUtils.equals(fragment.currentKeyword, incomingText)) {
                return;
            }
            ContentRepository.getInstance().requestStyling(((RenteNorApplication) fragment.getNanoActivity().getApplication()).getRequestQueue(), incomingText, fragment.loadCallback);
        }
        // Empty text is recorded too, so typing the same word again after clearing the field sends
        // a new request.
        fragment.currentKeyword = incomingText;
    }
}
