/*
 * Result callback that ignores errors and the result value. On completion it reapplies the hashtag
 * filter when the search container's current fragment is a SearchTopFragment.
 */
package app.callback;

import jp.co.rentenor.crewmembersapp.activity.BaseContainerFragment;
import jp.co.rentenor.crewmembersapp.activity.BaseFragment;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.search.SearchTopFragment;

import app.data.ContentRepository.ResultCallback2;

public class SearchRefreshCallback implements ResultCallback2 {

    public final RenteNorActivity activity;

    public SearchRefreshCallback(RenteNorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError() {
    }

    @Override
    public void onComplete(Object value) {

        BaseContainerFragment container = activity.searchContainer;
        // With no container or no current fragment there is no search screen to refresh, so it
        // returns quietly.
        if (container == null) {
            return;
        }

        BaseFragment fragment = container.currentFragment;
        if (fragment == null) {
            return;
        }

        // Any other fragment type is left untouched.
        if (fragment instanceof SearchTopFragment) {
            ((SearchTopFragment) fragment).applyHashtagFilter();
        }
    }

}
