/*
 * Orders map entries by their String keys read as ints, ascending. Equal numbers compare as 0, and
 * so does any pair where either key fails to parse as a number.
 */
package app.cart.listeners;

import java.util.Comparator;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsSaveActivity;

/**
 * 値の比較処理
 */
public class SaveKeyComparator implements Comparator {

	public final ProductDetailsSaveActivity activity;

	public SaveKeyComparator(ProductDetailsSaveActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Map.Entry e1 = (Map.Entry) o1;
		Map.Entry e2 = (Map.Entry) o2;
		try {
			int no1 = Integer.parseInt((String) e1.getKey());
			int no2 = Integer.parseInt((String) e2.getKey());
			if (no1 == no2) {
				return 0;
			}
			if (no1 < no2) {
				return -1;
			}
			if (no1 > no2) {
				return 1;
			}
		} catch (NumberFormatException e) {
			e.toString();
		}
		// Reached only after a parse failure, so "c" against "9" gives 0.
		return 0;
	}
}
