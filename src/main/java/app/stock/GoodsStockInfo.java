/*
 * Parses a goods stock response: a status plus a list whose entries each carry goods details, area
 * entries and SKU entries. Areas become AreaInfo objects and SKUs become GoodsSku objects, which
 * in turn parse their per-store stock.
 */
package app.stock;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品の在庫情報（エリア・SKU一覧）
 */
public class GoodsStockInfo {

	public String status, goods, goodsName, brand, brandName, price, salePrice;

	public ArrayList<AreaInfo> areas;
	public ArrayList<GoodsSku> goodsSkuItems;

	/**
	 * Empty result with both lists already created, so they can be iterated without null checks.
	 */
	public GoodsStockInfo() {
		areas = new ArrayList<AreaInfo>();
		goodsSkuItems = new ArrayList<GoodsSku>();

	}

	public GoodsStockInfo(JSONObject obj) {
		areas = new ArrayList<AreaInfo>();
		goodsSkuItems = new ArrayList<GoodsSku>();

		// A JSONException, e.g. from a missing list, area or goods_sku_list key, stops parsing and
		// keeps whatever was read before it.
		try {
			status = CommonUtils.getJsonString(obj, "status");
			JSONArray list = obj.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject listobj = list.getJSONObject(i);
				// Overwritten by every list entry, so with several entries the goods fields hold
				// the last one's values.
				goods = CommonUtils.getJsonString(listobj, "goods");
				goodsName = CommonUtils.getJsonString(listobj, "goods_name");
				brand = CommonUtils.getJsonString(listobj, "brand");
				brandName = CommonUtils.getJsonString(listobj, "brand_name");
				price = CommonUtils.getJsonString(listobj, "price");
				salePrice = CommonUtils.getJsonString(listobj, "sale_price");

				// AreaそースがJSON情報
				JSONArray areaArray = listobj.getJSONArray("area");

				// Areas and SKUs accumulate across all entries: two entries with two areas and
				// three SKUs each yield four areas and six SKUs.
				for (int j = 0; j < areaArray.length(); j++) {
					JSONObject areaObj = areaArray.getJSONObject(j);
					AreaInfo area = new AreaInfo(areaObj);
					areas.add(area);
				}

				// GoodsSKUそースがJSON情報
				JSONArray goodsSkuListArray = listobj.getJSONArray("goods_sku_list");

				// 変数に対応しJSONArray分解作業
				for (int k = 0; k < goodsSkuListArray.length(); k++) {
					JSONObject goodsSkuObj = goodsSkuListArray.getJSONObject(k);
					GoodsSku goodsSku = new GoodsSku(goodsSkuObj);
					goodsSkuItems.add(goodsSku);
				}
			}
		} catch (JSONException e) {
			e.toString();
		}
	}

	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("{");
		str.append("status = ").append(status);
		str.append(", goods = ").append(goods);
		str.append(", goodsName = ").append(goodsName);
		str.append(", brand = ").append(brand);
		str.append(", brandName = ").append(brandName);
		str.append(", price = ").append(price);
		str.append(", salePrice = ").append(salePrice);
		str.append(", area = ").append(areas);
		str.append(", goodsSkuItemList = ").append(goodsSkuItems);
		str.append("}");
		return str.toString();
	}
}
