/*
 * Indexes a goods detail's SKUs in two levels: groups keyed by variation2, each holding options
 * keyed by variation1. Each group and option is built from the first SKU that carries its keys.
 * Later SKUs with the same pair change nothing. Group order is not kept, since groups is a
 * HashMap. Each group's options keep first-seen SKU order through a LinkedHashMap.
 */
package ui.item;

import app.coordinate.model.GoodsDetail;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class GroupedItems {
    public HashMap<String, Group> groups = new HashMap<>();

    public class Group {
        public String code, name;
        public LinkedHashMap<String, Option> options = new LinkedHashMap<>();
    }

    public class Option {
        public String variation1;
        public String variationName1;
        public String goodsSkuCd;
        public String goodsSkuStatus;
        public String stockStatus;
        public String goodsSkuFittingStatus;
    }

    public GroupedItems(GoodsDetail details) {
        String productId = details.info.goods;
        for (int index = 0, count = details.goodsSkuLists.size(); index < count; index ++) {
            GoodsDetail.GoodsSku goodsSku = details.goodsSkuLists.get(index);
            Group group = groups.get(goodsSku.variation2);
            // The first SKU with a given variation2 creates the group and fixes its code and name.
            // For SKUs keyed (A,x), (A,y), (B,x), this gives group A with options x and y, and
            // group B with option x.
            if (group == null) {
                groups.put(goodsSku.variation2, group = new Group());
                group.code = goodsSku.variation2;
                group.name = goodsSku.variationName2;
            }
            Option option = group.options.get(goodsSku.variation1);
            // Only the first SKU for a (variation2, variation1) pair fills the option. A second
            // SKU with the same pair keeps the first one's status, fitting status, stock status
            // and SKU code.
            if (option == null) {
                group.options.put(goodsSku.variation1, option = new Option());
                option.variation1 = goodsSku.variation1;
                option.variationName1 = goodsSku.variationName1;
                option.goodsSkuStatus = goodsSku.goodsSkuStatus;
                option.goodsSkuFittingStatus = goodsSku.goodsSkuFittingStatus;
                option.goodsSkuCd = goodsSku.goodsSkuCd;
                option.stockStatus = goodsSku.stockStatus;
            }
        }
    }

    /**
     * GoodsDetail.StoreStock carries no store or quantity, so a store's entries leave the groups
     * as they are.
     */
    public void filterGroups(GoodsDetail product, String text) {
        if (product.storeStocks.isEmpty()) {
            return;
        }
    }
}
