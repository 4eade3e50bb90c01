package app.cart.listeners;

import app.home.adapter.CoordinateMenu;
import app.home.adapter.ImagePagerAdapter;

import jp.co.rentenor.crewmembersapp.activity.home.CoordinateDetailsFragment;

/**
 * Listener bound to one coordinate details fragment: the image pager's listener and the state of
 * the goods rows (CoordinateMenu.GoodsListHolder), whose taps reach the fragment through it. It adds
 * no overrides of its own.
 */
public class CoordinateDetailsCallback implements ImagePagerAdapter.ImageListener, CoordinateMenu.HolderState {
    public final CoordinateDetailsFragment fragment;

    public CoordinateDetailsCallback(CoordinateDetailsFragment fragment) {
        this.fragment = fragment;
    }
}
