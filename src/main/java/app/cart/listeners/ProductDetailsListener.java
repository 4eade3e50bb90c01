/*
 * Banner listener that only holds the product details fragment it was built with and defines no
 * methods of its own.
 */
package app.cart.listeners;

import app.home.adapter.BannerPagerAdapter;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;

public class ProductDetailsListener implements BannerPagerAdapter.BannerListener {

	public final ProductDetailsFragment fragment;

	public ProductDetailsListener(ProductDetailsFragment fragment) {
		this.fragment = fragment;
	}
}
