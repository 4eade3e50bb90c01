/*
 * Receiver for store choices from StoreLocationListLayout, bound to a StoreFragment;
 * onStoreSelected does nothing with the region, code or picker it receives.
 */
package store;

import jp.co.rentenor.crewmembersapp.activity.store.StoreFragment;
import jp.co.rentenor.crewmembersapp.widget.StoreLocationListLayout;

public class StoreLocationSelectListener implements StoreLocationListLayout.OnStoreSelectedListener {

    public final StoreFragment fragment;

    @Override
    public void onStoreSelected(String region, String code, StoreLocationListLayout pickerDialog) {
    }

    public StoreLocationSelectListener(StoreFragment fragment) {
        this.fragment = fragment;
    }
}
