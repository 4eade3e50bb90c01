package localserver;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's favourite goods and their stock per store. Data: stubs/data/favorites.json (each
 * member's favourites by login id, newest first, and the next favourite id), goods.json (names and
 * the SKUs' stock per store code, as ShopCatalog and ProductServer read it).
 * <ul>
 * <li>CRM user/ (FavoriteGoodsRequest): search_favorite gives the member's favourites, newest
 * first, in the columns asked for (the goods', colour's and size's names from goods.json);
 * insert_favorite (c_favorite_item_code, _color_code, _size_code, _jan_code) adds one under the
 * next id, first (the same SKU again is kept once; 404 for a SKU goods.json has not);
 * delete_favorite (c_favorite_id) removes it (404 when it is not the member's).</li>
 * <li>/services/api/app_goodsskulist.aspx (store, rank, goods_sku_cd; comma lists): per SKU code
 * asked (goods + colour + size), in that order, the goods as the lists show it with its colour and
 * size and store_stock_list, the quantity in each store asked (under the code as asked, zero-padded
 * or not); unknown codes are left out.</li>
 * </ul>
 */
final class FavoriteServer {

    private FavoriteServer() {
    }

    static void register(LocalServer server) {
        CrmApi.USER.put("search_favorite", CrmApi.memberWork((crm, call, member) -> {
            StringBuilder records = new StringBuilder();
            JSONArray mine = mine(server, member);
            for (int i = 0; i < mine.length(); i++) {
                JSONObject favorite = new JSONObject(mine.getJSONObject(i).toString());
                JSONObject goods = ShopCatalog.goods(server, favorite.getString("c_favorite_item_code"));
                JSONObject sku = sku(goods, favorite.getString("c_favorite_color_code"), favorite.getString("c_favorite_size_code"));
                if (sku != null) {
                    favorite.put("c_v_favorite_item_name", goods.get("goods_name"))
                            .put("c_v_favorite_color_name", sku.get("variation_name2"))
                            .put("c_v_favorite_size_name", sku.get("variation_name1"));
                }
                records.append(CrmApi.record(favorite, CrmApi.fields(call).keySet()));
            }
            return CrmApi.result(call, 200, "OK", records.toString());
        }));
        CrmApi.USER.put("insert_favorite", CrmApi.memberWork((crm, call, member) -> {
            Map<String, String> fields = CrmApi.fields(call);
            String goods = fields.getOrDefault("c_favorite_item_code", "");
            String color = fields.getOrDefault("c_favorite_color_code", "");
            String size = fields.getOrDefault("c_favorite_size_code", "");
            if (sku(ShopCatalog.goods(server, goods), color, size) == null) {
                return CrmApi.result(call, 404, "no such goods", "");
            }
            JSONArray mine = mine(server, member);
            for (int i = 0; i < mine.length(); i++) {
                JSONObject kept = mine.getJSONObject(i);
                if ((goods + color + size).equals(kept.getString("c_favorite_item_code")
                        + kept.getString("c_favorite_color_code") + kept.getString("c_favorite_size_code"))) {
                    return CrmApi.result(call, 200, "OK", "");
                }
            }
            JSONObject data = server.data("favorites.json");
            int id = data.getInt("next_id");
            data.put("next_id", id + 1);
            JSONObject favorite = new JSONObject().put("c_favorite_id", String.valueOf(id))
                    .put("c_favorite_item_code", goods).put("c_favorite_color_code", color)
                    .put("c_favorite_size_code", size).put("c_favorite_jan_code", fields.getOrDefault("c_favorite_jan_code", ""));
            JSONArray newest = new JSONArray().put(favorite);
            for (int i = 0; i < mine.length(); i++) {
                newest.put(mine.get(i));
            }
            data.getJSONObject("favorites").put(member.getString("c_loginId"), newest);
            return CrmApi.result(call, 200, "OK", "");
        }));
        CrmApi.USER.put("delete_favorite", CrmApi.memberWork((crm, call, member) -> {
            String id = CrmApi.fields(call).getOrDefault("c_favorite_id", "");
            JSONArray mine = mine(server, member);
            for (int i = 0; i < mine.length(); i++) {
                if (id.equals(mine.getJSONObject(i).getString("c_favorite_id"))) {
                    mine.remove(i);
                    return CrmApi.result(call, 200, "OK", "");
                }
            }
            return CrmApi.result(call, 404, "not the member's favourite", "");
        }));
        server.route(ShopApi.HOSTS, "/services/api/app_goodsskulist.aspx", call -> skuList(server, call));
    }

    /** The member's favourites, kept in the data (made empty on first use). */
    static JSONArray mine(LocalServer server, JSONObject member) throws Exception {
        JSONObject all = server.data("favorites.json").getJSONObject("favorites");
        if (!all.has(member.getString("c_loginId"))) {
            all.put(member.getString("c_loginId"), new JSONArray());
        }
        return all.getJSONArray(member.getString("c_loginId"));
    }

    /** The goods' SKU of that colour (variation2) and size (variation1), or null. */
    static JSONObject sku(JSONObject goods, String color, String size) throws Exception {
        JSONArray skus = goods == null ? new JSONArray() : goods.getJSONArray("skus");
        for (int i = 0; i < skus.length(); i++) {
            JSONObject sku = skus.getJSONObject(i);
            if (sku.getString("variation2").equals(color) && sku.getString("variation1").equals(size)) {
                return sku;
            }
        }
        return null;
    }

    static Reply skuList(LocalServer server, Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (String code : call.param("goods_sku_cd").split(",")) {
            JSONObject goods = code.length() < 4 ? null : ShopCatalog.goods(server, code.substring(0, code.length() - 4));
            JSONArray skus = goods == null ? new JSONArray() : goods.getJSONArray("skus");
            for (int i = 0; i < skus.length(); i++) {
                JSONObject sku = skus.getJSONObject(i);
                if (!ShopCatalog.skuCode(goods.getString("goods"), sku).equals(code)) {
                    continue;
                }
                JSONArray stock = new JSONArray();
                JSONObject kept = sku.getJSONObject("stock");
                for (String store : call.param("store").split(",")) {
                    // the app pads a store code with zeros to six digits (CommonUtils.normalizeShopCode)
                    String asked = store.replaceFirst("^0+", "");
                    for (String keptStore : kept.keySet()) {
                        if (!store.isEmpty() && asked.equals(keptStore.replaceFirst("^0+", ""))) {
                            stock.put(new JSONObject().put("store", store).put("qty", String.valueOf(kept.getInt(keptStore))));
                        }
                    }
                }
                JSONObject item = ShopCatalog.items(server, java.util.List.of(goods.getString("goods"))).getJSONObject(0);
                list.put(item.put("goods_sku_cd", code).put("store_stock_list", stock).put("variation1", sku.get("variation1"))
                        .put("variation_name1", sku.get("variation_name1")).put("variation2", sku.get("variation2"))
                        .put("variation_name2", sku.get("variation_name2")));
            }
        }
        return Reply.json(ShopCatalog.reply(list.length(), "list", list));
    }
}
