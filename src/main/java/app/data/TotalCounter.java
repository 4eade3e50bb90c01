/*
 * Sums the held tokens' values as ints and skips any value that does not parse, a null one
 * included: values "2", "x" and "5" total 7, and a null list totals 0.
 */
package app.data;

import product.token.Token;

import java.util.ArrayList;

public class TotalCounter {

	public ArrayList<Token> items = null;

	public static TotalCounter instance = null;
	
	public static TotalCounter getInstance() {
		if (null == instance) {
			instance = new TotalCounter();
		}
		return instance;
	}
	
	public int sumItemCounts() {
		// 各項目の数量を合計する
		int totalCount = 0;
		if (null != this.items) {
			final int goodCount = (null == this.items ? 0 : items.size());
			for (int i = 0; i < goodCount; i++) {
				try {
					final String itemCount = items.get(i).value;
					totalCount += Integer.parseInt(itemCount);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					continue;
				}
			}
		}
		return totalCount;
	}
	
}
