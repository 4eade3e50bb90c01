package app.cart.listeners;

import ui.item.ProductItem;

import java.util.Comparator;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;

/**
 * Orders items by picture.seq read as an int, ascending; equal numbers compare as 0.
 */
public class ProductItemComparator implements Comparator {
	public final ProductDetailsFragment fragment;

	public ProductItemComparator(ProductDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int compare(Object o1, Object o2) {
		ProductItem e1 = (ProductItem) o1;
		ProductItem e2 = (ProductItem) o2;
		// unparsable orders sort after the other item
		int ret = 1;
		// An order that is null or not a number counts as the largest value.
		try {
			long no1 = seqOf(e1);
			long no2 = seqOf(e2);
			if (no1 < no2) {
				ret = -1;
			} else if (no1 == no2) {
				ret = 0;
			}
		} catch (Exception e) {
			e.toString();
		}
		return ret;
	}

	private static long seqOf(ProductItem item) {
		try {
			return Integer.parseInt(item.picture.seq);
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}
}
