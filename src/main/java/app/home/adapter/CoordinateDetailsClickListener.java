/*
 * Opens the goods measure screen for a goods row tap on the coordinate details screen. The row's
 * goods id goes to the fragment reached through the holder's state, guarded by that fragment's
 * click lock.
 */
package app.home.adapter;

import android.text.TextUtils;
import android.view.View;

import app.cart.listeners.CoordinateDetailsCallback;

import jp.co.rentenor.crewmembersapp.activity.home.CoordinateDetailsFragment;

public class CoordinateDetailsClickListener implements View.OnClickListener {
    public final CoordinateMenu.GoodsListHolder.GoodsListData item;
    public final CoordinateMenu.GoodsListHolder.GoodsListPayload holder;

    /**
     * The goods list holder argument is not stored; only the item and the payload are kept.
     */
    public CoordinateDetailsClickListener(CoordinateMenu.GoodsListHolder goodsListHolder, CoordinateMenu.GoodsListHolder.GoodsListData item, CoordinateMenu.GoodsListHolder.GoodsListPayload holder) {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String itemId = item.item.goods;
        // An empty goods id makes the tap do nothing.
        if (!TextUtils.isEmpty(itemId)) {
            // Without a holder state, the tap is ignored.
            final CoordinateMenu.HolderState callback = holder.state;
            if (callback != null) {
                // The outer check already rules out an empty id, so here only the literal id
                // "dummy" is swapped for a fixed goods id.
                if (TextUtils.isEmpty(itemId) || TextUtils.equals(itemId, "dummy")) {
                    itemId = "9999171152081";
                }
                // The state must be a CoordinateDetailsCallback, or this cast throws
                // ClassCastException.
                CoordinateDetailsCallback state = (CoordinateDetailsCallback) callback;
                // While the lock is held the tap does nothing. Otherwise the lock is taken before
                // the measure screen is opened.
                if (state.fragment.buttonClickLocked) {
                    String tag = CoordinateDetailsFragment.TAG;
                } else {
                    state.fragment.lockButtonClick();
                    state.fragment.showGoodsMeasure(itemId);
                }
            }
        }
    }
}
