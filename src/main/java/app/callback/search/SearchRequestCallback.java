package app.callback.search;

import app.data.ContentRepository;

import jp.co.rentenor.crewmembersapp.activity.search.SearchRefineFragment;

/**
 * Answers the search the refine screen sends after its category filter changed. The new response
 * decides which state and colour options exist, so those rows are rebuilt from the request
 * (which already holds the checks applied before the category picker opened) and the summary
 * labels are refreshed. Either way the loading banner is hidden again.
 */
public class SearchRequestCallback implements ContentRepository.ResultCallback2 {
    private final SearchRefineFragment fragment;

    public SearchRequestCallback(SearchRefineFragment fragmentRef) {
        fragment = fragmentRef;
    }

    @Override
    public void onComplete(Object resultItem) {
        // A response that arrives after the view is gone has nothing to update.
        if (fragment.getView() == null) {
            return;
        }
        fragment.searchCondition = ContentRepository.getInstance().serviceInfos.get("goods_list_search");
        fragment.populateStateOptions();
        fragment.populateColorOptions();
        fragment.refreshFilterViews();
        fragment.removeOverlay();
    }

    @Override
    public void onError() {
        if (fragment.getView() == null) {
            return;
        }
        fragment.refreshFilterViews();
        fragment.removeOverlay();
    }
}
