/*
 * Parses a store stock response into status, count and a list of StoreStockGoods. Each list
 * element is parsed first as a full GoodsItem, then its store_stock_list is read into a map of
 * StoreStock entries keyed by store. StoreStock and StoreStockGoods are inner classes, so
 * StoreStockGoods is created from the StoreStockResponse constructor, whose instance encloses it
 * and also serves as the outer instance for each StoreStock it builds.
 */
package app.coordinate.model;

import static app.util.CommonUtils.getJsonString;

import text.LogFormat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreStockResponse {

    public class StoreStock {

        public String store;
        public String qty;

        public StoreStock(JSONObject jsonObject) {
            store = getJsonString(jsonObject, "store");
            qty = getJsonString(jsonObject, "qty");
        }

        @Override
        public String toString() {
            StringBuffer sb = LogFormat.begin("{", "store=").append(store)
                    .append(",qty=");
            return LogFormat.finish(sb, qty, "}");
        }
    }

    /**
     * Inner class extending the top-level GoodsItem; super(jsonObject) fills every goods field
     * before the store stock list is read.
     */
    public class StoreStockGoods extends GoodsItem {

        public String itemId;
        public String sizeName2;
        public String colorName2;
        public HashMap<String, StoreStockResponse.StoreStock> storeStockMap = new HashMap<>();

        public StoreStockGoods(JSONObject jsonObject) {
            super(jsonObject);

            try {
                JSONArray array = jsonObject.getJSONArray("store_stock_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    StoreStockResponse.StoreStock storeStock =  new StoreStockResponse.StoreStock(object);
                    // Keyed by store, so a store listed twice keeps only its last entry's
                    // quantity.
                    storeStockMap.put(storeStock.store, storeStock);
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public String toString() {
            // The result is the full GoodsItem text followed directly by a second brace block with
            // the stock-specific fields.
            String goodsText = super.toString();
            StringBuffer sb = LogFormat.begin("{", "itemId=").append(itemId)
                    .append(",sizeName=").append(sizeName2)
                    .append(",colorName=").append(colorName2);
            if (storeStockMap.isEmpty()) {
                sb.append(",storeStockLists empty");
            } else {
                sb.append(",storeStockLists size=");
                sb.append(storeStockMap.size());
            }
            sb.append("}");
            return goodsText + sb.toString();
        }

    }

    public String status;
    public String count;
    public ArrayList<StoreStockGoods> storeStockLists = new ArrayList<>();

    /**
     * Empty response defaults: status is an empty string and count is "0", so neither field is
     * null.
     */
    public StoreStockResponse() {
        status = "";
        count = "0";
    }

    public StoreStockResponse(JSONObject jsonObject) {
        status = getJsonString(jsonObject, "status");
        count = getJsonString(jsonObject, "count");

        try {
            // A missing list, or an element that is not an object, ends parsing; goods already
            // added remain in storeStockLists.
            JSONArray array = jsonObject.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                StoreStockGoods storeStockGoods =  new StoreStockGoods(object);
                storeStockLists.add(storeStockGoods);
            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    @Override
    public String toString() {
        // Only the number of goods is printed, not their contents.
        StringBuffer sb = LogFormat.begin("{", "status=").append(status)
                .append(",count=").append(count);
        if (storeStockLists.isEmpty()) {
            sb.append(",storeStockLists empty");
        } else {
            sb.append(",storeStockLists size=");
            sb.append(storeStockLists.size());
        }
        sb.append("}");
        return sb.toString();
    }

}
