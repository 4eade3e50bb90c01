package localserver;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop API's product details (/services/api/ on ShopApi.HOSTS) beyond ShopCatalog's goods
 * detail: its sections and the store stock. Data: stubs/data/goods.json (the goods, their SKUs
 * with stock per store code), crm.json (the shops, their names and area numbers, c_shop_region)
 * and products.json (the areas' names; per goods: info keys the catalogue does not hold, the
 * detail pictures with their text, hashtags, stylings, the size table and the models' sizes).
 * <p>
 * Chosen here, where the code shows no more: app_goodsdetail.aspx is ShopCatalog.goodsDetail's reply
 * with these added: the goods' own pictures are the banner (type B,
 * seq in order), products.json's details the text rows (type I, pickup 0); the user measures are
 * the models'. A store's stock_status is 10 (three or more), 20 (one or two) or 30 (none).
 * app_storestock.aspx (goods, rank; ShopStockApi) gives per SKU, in colour order, every shop's
 * stock and the areas that have shops; an unknown goods gives an empty list. The image host answers
 * every picture path with an image (image()).
 */
final class ProductServer {

    private ProductServer() {
    }

    static void register(LocalServer server) {
        String api = "/services/api/";
        server.route(ShopApi.HOSTS, api + "app_goodsdetail.aspx", call -> goodsDetail(server, call));
        server.route(ShopApi.HOSTS, api + "app_storestock.aspx", call -> storeStock(server, call));
        server.route(IMAGE_HOST, "/*", ProductServer::image);
    }

    /** The image host of CommonUtils.toImageUrl. */
    static final String IMAGE_HOST = "img.store.examplestore.example";

    /** An image of the pictures' paths (.jpg, .png): 300 x 400 in one colour taken from the path. */
    static Reply image(Call call) throws Exception {
        if (!call.path.matches(".*\\.(jpg|png)")) {
            return Reply.status(404);
        }
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(call.path.hashCode() & 0xffffff));
        graphics.fillRect(0, 0, 300, 400);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        Reply reply = new Reply(200, "image/png", "");
        reply.bytes = out.toByteArray();
        return reply;
    }

    static JSONObject product(LocalServer server, String goods) throws Exception {
        JSONObject product = ShopCatalog.find(server, "products.json", "products", "goods", goods);
        return product != null ? product : new JSONObject().put("info", new JSONObject());
    }

    /** ShopCatalog's goods detail with the product's pictures, hashtags, stylings and sizes. */
    static Reply goodsDetail(LocalServer server, Call call) throws Exception {
        JSONObject reply = new JSONObject(ShopCatalog.goodsDetail(server, call).body);
        JSONArray list = reply.getJSONArray("list");
        if (list.length() == 0) {
            return Reply.json(reply);
        }
        JSONObject detail = list.getJSONObject(0);
        JSONObject product = product(server, detail.getString("goods"));
        JSONObject info = product.getJSONObject("info");
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            detail.put(key, info.get(key));
        }
        JSONArray pictures = new JSONArray();
        JSONArray own = detail.getJSONArray("goods_picture");
        for (int i = 0; i < own.length(); i++) {
            pictures.put(new JSONObject(own.getJSONObject(i).toString()).put("type", "B").put("seq", String.valueOf(i + 1)));
        }
        JSONArray details = product.optJSONArray("details");
        for (int i = 0; details != null && i < details.length(); i++) {
            pictures.put(new JSONObject(details.getJSONObject(i).toString()).put("type", "I").put("pickup", "0")
                    .put("item_num", String.valueOf(i + 1)).put("seq", String.valueOf(own.length() + i + 1)));
        }
        detail.put("goods_picture", pictures);
        detail.put("hashtag_list", product.optJSONArray("hashtags") == null ? new JSONArray() : product.getJSONArray("hashtags"));
        JSONArray stylings = new JSONArray();
        JSONArray styled = product.optJSONArray("stylings");
        for (int i = 0; styled != null && i < styled.length(); i++) {
            JSONObject styling = styled.getJSONObject(i);
            stylings.put(ShopCatalog.copy(styling, "styling", "styling_img")
                    .put("styling_goods_list", ShopCatalog.items(server, ShopCatalog.strings(styling.getJSONArray("goods")))));
        }
        detail.put("styling_list", stylings);
        List<String> measures = ShopCatalog.strings(product.optJSONArray("measures"));
        JSONArray names = new JSONArray();
        for (int i = 0; i < measures.size(); i++) {
            names.put(new JSONObject().put("measure", String.valueOf(i + 1)).put("name", measures.get(i)));
        }
        detail.put("measure_list", names).put("measure_value_list", sizes(product.optJSONArray("sizes"), false))
                .put("user_measure_value_list", sizes(product.optJSONArray("models"), true));
        return Reply.json(reply);
    }

    /** Size rows (variation1, a value per measure), with their picture for the models. */
    static JSONArray sizes(JSONArray rows, boolean withPicture) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONArray values = new JSONArray();
            List<String> own = ShopCatalog.strings(row.getJSONArray("values"));
            for (int j = 0; j < own.size(); j++) {
                values.put(new JSONObject().put("measure", String.valueOf(j + 1)).put("value", own.get(j)));
            }
            JSONObject entry = new JSONObject().put("variation1", row.get("variation1")).put("variation_value_list", values);
            list.put(withPicture ? entry.put("src", row.get("src")) : entry);
        }
        return list;
    }

    static String stockStatus(int qty) {
        return qty >= 3 ? "10" : qty > 0 ? "20" : "30";
    }

    /** One goods' stock per SKU and shop (storestock_list), with the shops' areas (area). */
    static Reply storeStock(LocalServer server, Call call) throws Exception {
        JSONObject goods = ShopCatalog.goods(server, call.param("goods"));
        JSONObject reply = new JSONObject().put("status", "true");
        if (goods == null) {
            return Reply.json(reply.put("list", new JSONArray()));
        }
        String code = goods.getString("goods");
        JSONObject entry = ShopCatalog.copy(goods, "goods", "goods_name", "brand", "brand_name", "price", "sale_price");
        List<JSONObject> shops = ShopCatalog.all(server, "crm.json", "shops");
        JSONArray areas = new JSONArray();
        for (JSONObject area : ShopCatalog.all(server, "products.json", "areas")) {
            for (JSONObject shop : shops) {
                if (shop.getString("c_shop_region").equals(area.getString("area_cd"))) {
                    areas.put(area);
                    break;
                }
            }
        }
        JSONArray skus = new JSONArray();
        JSONArray own = goods.getJSONArray("skus");
        JSONArray pictures = goods.getJSONArray("pictures");
        for (int i = 0; i < own.length(); i++) {
            JSONObject sku = own.getJSONObject(i);
            String image = "";
            for (int j = 0; j < pictures.length(); j++) {
                if (pictures.getJSONObject(j).getString("variation2").equals(sku.getString("variation2"))) {
                    image = pictures.getJSONObject(j).getString("src");
                }
            }
            JSONArray stock = new JSONArray();
            for (JSONObject shop : shops) {
                int qty = sku.getJSONObject("stock").optInt(shop.getString("c_shop_code"));
                stock.put(new JSONObject().put("area", shop.get("c_shop_region")).put("store", shop.get("c_shop_code"))
                        .put("store_name", shop.get("c_shop_name")).put("qty", String.valueOf(qty))
                        .put("stock_status", stockStatus(qty)));
            }
            skus.put(ShopCatalog.copy(sku, "variation1", "variation_name1", "variation2", "variation_name2")
                    .put("goods_sku_cd", ShopCatalog.skuCode(code, sku)).put("store_backorder_fg", "0")
                    .put("sku_img", image).put("storestock_list", stock));
        }
        return Reply.json(reply.put("list", new JSONArray().put(entry.put("area", areas).put("goods_sku_list", skus))));
    }
}
