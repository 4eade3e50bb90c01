package app.shop;

public class ShopInfo {
	/**
	 * Empty defaults keep toString from printing null, e.g. {mShopCode=,mShopName=}.
	 */
	public String mShopCode = "";
	public String mShopName = "";
	
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("{");
		str.append("mShopCode=" + mShopCode);
		str.append(",mShopName=" + mShopName);
		str.append("}");
		return str.toString();
	}
}
