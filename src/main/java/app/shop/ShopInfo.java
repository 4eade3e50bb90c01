/*
 * Pairs a shop code with its name, both empty strings until set; toString prints them inside
 * braces.
 */
package app.shop;

public class ShopInfo {
	public String shopCode = "";
	public String shopName = "";
	
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("{");
		str.append("mShopCode=" + shopCode);
		str.append(",mShopName=" + shopName);
		str.append("}");
		return str.toString();
	}
}
