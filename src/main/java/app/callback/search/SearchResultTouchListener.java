/*
 * Passes every touch on the result list to SearchResultFragment.onListTouch. It returns false, so
 * the touch is never consumed and the view still scrolls and handles clicks.
 */
package app.callback.search;

import android.view.MotionEvent;
import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.search.SearchResultFragment;

public class SearchResultTouchListener implements View.OnTouchListener {
    private final SearchResultFragment fragment;

    public SearchResultTouchListener(SearchResultFragment fragmentRef) {
        this.fragment = fragmentRef;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        SearchResultFragment.onListTouch(fragment, motionEvent);
        return false;
    }

}
