/*
 * Holds one SKU of a goods item: its code, two variation values with names, backorder flag, image,
 * and per-store stock entries parsed from storestock_list. GoodsStockInfo builds one per element
 * of goods_sku_list.
 */
package app.stock;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSku {
	public String goodsSkuCode, variation1, variationName1, variation2, variationName2, backorderFlag, skuImage;
	public ArrayList<StoreStock> storeStocks;

	public GoodsSku(JSONObject obj) {

		// Created before the null check, so storeStocks is never null, even when obj is null or
		// parsing fails.
		storeStocks = new ArrayList<GoodsSku.StoreStock>();

		if (obj == null) {
			return;
		}

		// A JSONException ends parsing and keeps the fields and stocks read before it. It is
		// raised when storestock_list is missing or not an array, or when an element is not an
		// object.
		try {
			goodsSkuCode = CommonUtils.getJsonString(obj, "goods_sku_cd");
			variation1 = CommonUtils.getJsonString(obj, "variation1");
			variationName1 = CommonUtils.getJsonString(obj, "variation_name1");
			variation2 = CommonUtils.getJsonString(obj, "variation2");
			variationName2 = CommonUtils.getJsonString(obj, "variation_name2");
			backorderFlag = CommonUtils.getJsonString(obj, "store_backorder_fg");
			skuImage = CommonUtils.getJsonString(obj, "sku_img");

			JSONArray storestocklistArray = obj.getJSONArray("storestock_list");
			for (int i = 0; i < storestocklistArray.length(); i++) {
				JSONObject storestockJSON = storestocklistArray.getJSONObject(i);

				StoreStock stock = new StoreStock(storestockJSON);
				storeStocks.add(stock);
			}
		} catch (JSONException e) {
			e.toString();
		}
	}

	/**
	 * Inner (non-static) class, so each instance belongs to an enclosing GoodsSku; here it is
	 * created only inside that constructor.
	 */
	public class StoreStock {

		public String area, store, storeName, quantity;
		public int stockStatus;

		public StoreStock(JSONObject obj) {

			area = CommonUtils.getJsonString(obj, "area");
			store = CommonUtils.getJsonString(obj, "store");
			storeName = CommonUtils.getJsonString(obj, "store_name");
			quantity = CommonUtils.getJsonString(obj, "qty");
			stockStatus = CommonUtils.parseIntSafe(CommonUtils.getJsonString(obj, "stock_status"));
		}

		public String toString() {

			StringBuilder str = new StringBuilder();
			str.append("{");
			str.append("area = ").append(area);
			str.append(", store = ").append(store);
			str.append(", storeName = ").append(storeName);
			str.append(", qty = ").append(quantity);
			str.append(", stockStatus = ").append(stockStatus);
			str.append("}");
			return str.toString();
		}
	}

	/**
	 * storeStocks prints through ArrayList's toString, e.g. two stocks give storeStock = [{area =
	 * ...}, {area = ...}].
	 */
	public String toString() {

		StringBuilder str = new StringBuilder();
		str.append("{");
		str.append("goodsSkuCd = ").append(goodsSkuCode);
		str.append(", variation1 = ").append(variation1);
		str.append(", variationName1 = ").append(variationName1);
		str.append(", variation2 = ").append(variation2);
		str.append(", variationName2 = ").append(variationName2);
		str.append(", storeBackOrderFg = ").append(backorderFlag);
		str.append(", skuImg = ").append(skuImage);
		str.append(", storeStock = ").append(storeStocks);
		str.append("}");
		return str.toString();
	}
}
