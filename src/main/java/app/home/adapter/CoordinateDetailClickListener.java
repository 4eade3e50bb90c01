/*
 * Opens the coordinate details for one goods item when its view is tapped, but only if the
 * adapter's fragment is current and not click-locked; the lock is set first so repeated taps are
 * dropped.
 */
package app.home.adapter;

import android.view.View;

import app.coordinate.model.GoodsItem;

/**
 * コーディネートのクリックリスナ.
 */
public class CoordinateDetailClickListener implements View.OnClickListener {

    public final ItemListAdapter adapter;

    public final GoodsItem item;

    public CoordinateDetailClickListener(ItemListAdapter adapter, GoodsItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        String issueId = item.coordinate;
        if (!adapter.fragment.isCurrentFragment()) {
            return;
        }

        if (adapter.fragment.buttonClickLocked) {
            return;
        }
        adapter.fragment.lockButtonClick();
        adapter.fragment.showCoordinateDetails(item.coordinate);
    }
}
