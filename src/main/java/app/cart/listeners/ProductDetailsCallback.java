package app.cart.listeners;

import app.home.adapter.BannerPagerAdapter;
import app.home.adapter.ProductDetailAdapter;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;

/**
 * Keeps the fragment it was built with and adds no behaviour of its own. It is the banner pager's
 * callback and the marker of the detail rows (info, goods and scene payloads); the image, link and
 * scene taps of those rows reach the fragment through it.
 */
public class ProductDetailsCallback implements BannerPagerAdapter.BannerCallback,
		ProductDetailAdapter.InfoPayloadMarker, ProductDetailAdapter.GoodsPayloadMarker,
		ProductDetailAdapter.ScenePayloadMarker {

	public final ProductDetailsFragment fragment;

	public ProductDetailsCallback (ProductDetailsFragment fragment) {
		this.fragment = fragment;
	}
}
