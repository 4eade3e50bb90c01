package app.cart.listeners;

import app.home.adapter.BannerPagerAdapter;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;

/**
 * Keeps the fragment it was built with and adds no behaviour of its own.
 */
public class ProductDetailsCallback implements BannerPagerAdapter.BannerCallback {

	public final ProductDetailsFragment fragment;

	public ProductDetailsCallback (ProductDetailsFragment fragment) {
		this.fragment = fragment;
	}
}
