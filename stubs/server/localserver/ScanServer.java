package localserver;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lookup of a scanned barcode (BarcodeProductRequest). Data: stubs/data/goods.json, whose SKUs
 * carry their barcode (EAN-13) as "jan".
 * <ul>
 * <li>CRM master/ search_item (c_item_barcode): the SKU with that barcode as one record in the
 * columns asked for (c_item_code the goods, c_item_name, c_item_sales_price the sale price or else
 * the price, c_v_item_color_name, c_v_item_size_name, c_item_barcode); no record when none has it.</li>
 * <li>/services/api/app_quickview.aspx (goods; a path chosen here, the code shows none): the goods'
 * pictures as pickup_url1..4, goods_path (/jp/g/g{goods}/) and its colours with their pages
 * (color_url {goods_path}?c={color_cd}); 404 for unknown goods.</li>
 * </ul>
 */
final class ScanServer {

    private ScanServer() {
    }

    static void register(LocalServer server) {
        CrmApi.MASTER.put("search_item", (crm, call) -> {
            String barcode = call.param("c_item_barcode");
            for (JSONObject goods : ShopCatalog.all(server, "goods.json", "goods")) {
                JSONArray skus = goods.getJSONArray("skus");
                for (int i = 0; i < skus.length(); i++) {
                    JSONObject sku = skus.getJSONObject(i);
                    if (!barcode.isEmpty() && barcode.equals(sku.optString("jan"))) {
                        String sale = goods.optString("sale_price");
                        JSONObject item = new JSONObject().put("c_item_code", goods.getString("goods"))
                                .put("c_item_name", goods.getString("goods_name"))
                                .put("c_item_sales_price", sale.isEmpty() ? goods.getString("price") : sale)
                                .put("c_v_item_color_name", sku.getString("variation_name2"))
                                .put("c_v_item_size_name", sku.getString("variation_name1")).put("c_item_barcode", barcode);
                        return CrmApi.result(call, 200, "OK", CrmApi.record(item, CrmApi.fields(call).keySet()));
                    }
                }
            }
            return CrmApi.result(call, 200, "OK", "");
        });
        server.route(ShopApi.HOSTS, "/services/api/app_quickview.aspx", call -> quickView(server, call));
    }

    static Reply quickView(LocalServer server, Call call) throws Exception {
        JSONObject goods = ShopCatalog.goods(server, call.param("goods"));
        if (goods == null) {
            return Reply.status(404);
        }
        String path = "/jp/g/g" + goods.getString("goods") + "/";
        JSONObject reply = new JSONObject().put("goods_path", path);
        JSONArray pictures = goods.optJSONArray("pictures");
        for (int i = 0; pictures != null && i < Math.min(4, pictures.length()); i++) {
            reply.put("pickup_url" + (i + 1), pictures.getJSONObject(i).getString("src"));
        }
        JSONArray colors = new JSONArray();
        JSONArray skus = goods.getJSONArray("skus");
        for (int i = 0; i < skus.length(); i++) {
            String code = skus.getJSONObject(i).getString("variation2");
            if (!colors.toString().contains("\"color_cd\":\"" + code + "\"")) {
                colors.put(new JSONObject().put("color_cd", code).put("color_name", skus.getJSONObject(i).getString("variation_name2"))
                        .put("color_url", path + "?c=" + code));
            }
        }
        return Reply.json(reply.put("color", colors));
    }
}
