package app.cart.listeners;

import app.home.adapter.ImagePagerAdapter;

import jp.co.rentenor.crewmembersapp.activity.home.CoordinateDetailsFragment;

/**
 * Image pager listener bound to one details fragment. It adds no overrides of its own.
 */
public class CoordinateDetailsCallback implements ImagePagerAdapter.ImageListener {
    public final CoordinateDetailsFragment fragment;

    public CoordinateDetailsCallback(CoordinateDetailsFragment fragment) {
        this.fragment = fragment;
    }
}
