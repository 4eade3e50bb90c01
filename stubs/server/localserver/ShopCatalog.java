package localserver;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop API's catalogue (/services/api/ on ShopApi.HOSTS): goods (the list is SearchServer's), rankings, events,
 * coordinates and a staff member's coordinates (goodsDetail is the base of ProductServer's
 * app_goodsdetail.aspx). Data: stubs/data/goods.json (goods with category
 * type, main genre and genre, brand, prices, pictures, colour/size SKUs with stock per store code
 * and on the web, sales counts), events.json (events by class: 1 issue, 2 reservation, 4 video,
 * 5 scene; type 1 men, 2 women, 3 lifestyle; top "1" when chosen for the home page; goods by
 * code) and coordinates.json (coordinates by staff member: images, hashtags, the SKUs worn); the
 * staff members are those of mypage.json (whose list MyPageServices serves).
 * <p>
 * Chosen here, where the code shows no more: lists are paged by p (from 1) and ps, and without
 * ps hold every entry; a ranking orders the goods of a category type by their sales count, a
 * coordinate by the sales of its goods, a genre ranking groups goods by main genre; a SKU code is
 * goods + colour (variation2) + size (variation1); a staff member's coordinates are
 * app_staffdetail.aspx (staff), as StaffRequests names it.
 */
final class ShopCatalog {

    private ShopCatalog() {
    }

    static void register(LocalServer server) {
        String api = "/services/api/";
        server.route(ShopApi.HOSTS, api + "app_goodslist.aspx", call -> SearchServer.goodsList(server, call));
        server.route(ShopApi.HOSTS, api + "app_rankinglist.aspx", call -> rankingList(server, call));
        server.route(ShopApi.HOSTS, api + "app_issuelist.aspx", call -> issueList(server, call));
        server.route(ShopApi.HOSTS, api + "app_issuedetail.aspx", call -> issueDetail(server, call));
        server.route(ShopApi.HOSTS, api + "app_coordinatedetail.aspx", call -> coordinateDetail(server, call));
        server.route(ShopApi.HOSTS, api + "app_staffdetail.aspx", call -> staffDetail(server, call));
    }

    //////////////////////////////
    // data

    static List<JSONObject> all(LocalServer server, String file, String key) throws Exception {
        JSONArray array = server.data(file).getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The entry of a data file's list whose field idKey is id, or null. */
    static JSONObject find(LocalServer server, String file, String key, String idKey, String id) throws Exception {
        for (JSONObject entry : all(server, file, key)) {
            if (entry.optString(idKey).equals(id)) {
                return entry;
            }
        }
        return null;
    }

    static JSONObject goods(LocalServer server, String code) throws Exception {
        return find(server, "goods.json", "goods", "goods", code);
    }

    static JSONObject event(LocalServer server, String id) throws Exception {
        return find(server, "events.json", "events", "event", id);
    }

    static JSONObject staff(LocalServer server, String id) throws Exception {
        return find(server, "mypage.json", "staff", "staff", id);
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** A query number, or the default when absent or not a number. */
    static int number(Call call, String name, int otherwise) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Page p (from 1) of ps entries; without ps, every entry. */
    static <T> List<T> page(Call call, List<T> list) {
        int size = number(call, "ps", list.size());
        int from = (number(call, "p", 1) - 1) * size;
        if (size <= 0 || from < 0 || from >= list.size()) {
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + size));
    }

    static JSONObject copy(JSONObject from, String... keys) throws Exception {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.opt(key) == null ? "" : from.get(key));
        }
        return to;
    }

    /** Goods as the lists show them (GoodsItem, Goods, the ranking and coordinate goods). */
    static JSONArray items(LocalServer server, List<String> codes) throws Exception {
        JSONArray list = new JSONArray();
        for (String code : codes) {
            JSONObject goods = goods(server, code);
            if (goods != null) {
                list.put(copy(goods, "goods", "goods_name", "img", "img_width", "img_height", "genre_name", "brand_name",
                        "main_genre", "main_genre_name", "price", "sale_price", "cut_ratio", "goods_status"));
            }
        }
        return list;
    }

    static List<String> codes(List<JSONObject> goods) {
        List<String> codes = new ArrayList<>();
        for (JSONObject each : goods) {
            codes.add(each.optString("goods"));
        }
        return codes;
    }

    static JSONObject reply(int count, String key, JSONArray list) throws Exception {
        return new JSONObject().put("status", "true").put("count", String.valueOf(count)).put(key, list);
    }

    static boolean inType(String type, String categoryType) {
        return categoryType.isEmpty() || categoryType.equals("0000") || categoryType.equals(type);
    }

    //////////////////////////////
    // goods

    static int selling(JSONObject goods) {
        String sale = goods.optString("sale_price");
        return Integer.parseInt(sale.isEmpty() ? goods.optString("price") : sale);
    }

    /** The goods list's sort: recommended (by sales, the default), new, price up or down. */
    static Comparator<JSONObject> order(String sort) {
        switch (sort) {
            case "r!-seq":
            case "new_arrival":
                return Comparator.comparing((JSONObject goods) -> goods.optString("release_dt")).reversed();
            case "sp-seq":
                return Comparator.comparingInt(ShopCatalog::selling);
            case "sp!-seq":
                return Comparator.comparingInt((JSONObject goods) -> selling(goods)).reversed();
            default:
                return Comparator.comparingInt((JSONObject goods) -> goods.optInt("sales")).reversed();
        }
    }

    /**
     * One goods (goods) with its pictures, SKUs (stock_qty the web's, stock_qty2 with the
     * stores'; goods_detail_sku_status 10 in stock on the web, else 40 waitlist for a SKU marked
     * waitlist, else 30 back order,
     * goods_detail_sku_fitting_status 0 when a store has it), the issues and scenes that show it and the coordinates that wear it; point
     * follows pointrate (percent of the selling price) when given. Unknown goods give count 0.
     */
    static Reply goodsDetail(LocalServer server, Call call) throws Exception {
        JSONObject goods = goods(server, call.param("goods"));
        if (goods == null) {
            return Reply.json(reply(0, "list", new JSONArray()));
        }
        String code = goods.getString("goods");
        JSONObject detail = items(server, Arrays.asList(code)).getJSONObject(0);
        for (String key : new String[] {"category_type", "brand", "point", "material_name", "comment"}) {
            detail.put(key, goods.get(key));
        }
        detail.put("category", goods.get("genre")).put("category_name", goods.get("genre_name"));
        int rate = number(call, "pointrate", -1);
        if (rate >= 0) {
            detail.put("point", String.valueOf(selling(goods) * rate / 100));
        }
        detail.put("goods_picture", goods.getJSONArray("pictures"));
        JSONArray skus = new JSONArray();
        JSONArray own = goods.getJSONArray("skus");
        for (int i = 0; i < own.length(); i++) {
            JSONObject sku = own.getJSONObject(i);
            int total = stock(sku);
            skus.put(copy(sku, "variation1", "variation_name1", "variation2", "variation_name2")
                    .put("goods_sku_cd", skuCode(code, sku)).put("stock_qty", String.valueOf(sku.getInt("ec_stock")))
                    .put("stock_qty2", String.valueOf(total)).put("stock_status", total > 0 ? "1" : "0")
                    .put("goods_detail_sku_status", sku.getInt("ec_stock") > 0 ? "10" : sku.optBoolean("waitlist") ? "40" : "30")
                    .put("goods_detail_sku_fitting_status", total > sku.getInt("ec_stock") ? "0" : "1"));
        }
        detail.put("goods_sku_list", skus);
        JSONArray issues = new JSONArray();
        JSONArray scenes = new JSONArray();
        for (JSONObject event : all(server, "events.json", "events")) {
            if (event.getString("class").equals("1") && strings(event.optJSONArray("goods")).contains(code)) {
                issues.put(copy(event, "s_dt", "link").put("issue", event.get("event"))
                        .put("issue_name", event.get("name")).put("issue_img", event.get("src")));
            } else if (event.getString("class").equals("5") && sceneGoods(event).contains(code)) {
                scenes.put(sceneEntry(event));
            }
        }
        detail.put("issue_list", issues).put("scene_list", scenes);
        JSONArray coordinates = new JSONArray();
        for (JSONObject coordinate : all(server, "coordinates.json", "coordinates")) {
            if (coordinateGoods(coordinate).contains(code)) {
                coordinates.put(coordinateEntry(server, coordinate));
            }
        }
        detail.put("coordinate_list", coordinates);
        return Reply.json(reply(1, "list", new JSONArray().put(detail)));
    }

    /** A SKU's stock on the web and in every store. */
    static int stock(JSONObject sku) throws Exception {
        int total = sku.getInt("ec_stock");
        for (String store : sku.getJSONObject("stock").keySet()) {
            total += sku.getJSONObject("stock").getInt(store);
        }
        return total;
    }

    static String skuCode(String goods, JSONObject sku) {
        return goods + sku.optString("variation2") + sku.optString("variation1");
    }

    //////////////////////////////
    // rankings

    /**
     * ranking_type 0: the goods of category_type by sales in pages of ps (total_ranking_list, a
     * goods_list a page; page p alone when given); 1: the coordinates of the staff of that gender
     * by their goods' sales (cordinate_ranking_list, paged); 2: per main genre, its goods by sales
     * (genre_ranking_list, paged within each genre).
     */
    static Reply rankingList(LocalServer server, Call call) throws Exception {
        String type = call.param("category_type");
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject goods : all(server, "goods.json", "goods")) {
            if (inType(goods.getString("category_type"), type)) {
                ranked.add(goods);
            }
        }
        ranked.sort(order(""));
        JSONObject reply = new JSONObject().put("status", "true");
        JSONArray list = new JSONArray();
        switch (call.param("ranking_type")) {
            case "0":
                int size = Math.max(1, number(call, "ps", ranked.size()));
                for (int from = 0; from < ranked.size(); from += size) {
                    if (call.param("p").isEmpty() || number(call, "p", 0) == from / size + 1) {
                        List<JSONObject> onPage = ranked.subList(from, Math.min(ranked.size(), from + size));
                        list.put(new JSONObject().put("goods_list", items(server, codes(onPage))));
                    }
                }
                return Reply.json(reply.put("total_ranking_list", list));
            case "1":
                List<JSONObject> coordinates = new ArrayList<>();
                final Map<JSONObject, Integer> sales = new HashMap<>();
                for (JSONObject coordinate : all(server, "coordinates.json", "coordinates")) {
                    String gender = staff(server, coordinate.getString("staff")).getString("staff_gender");
                    if (inType(gender.equals("1") ? "1010" : "1020", type)) {
                        coordinates.add(coordinate);
                        int sum = 0;
                        for (String code : coordinateGoods(coordinate)) {
                            sum += goods(server, code).getInt("sales");
                        }
                        sales.put(coordinate, sum);
                    }
                }
                coordinates.sort(Comparator.comparing((JSONObject coordinate) -> sales.get(coordinate)).reversed());
                for (JSONObject coordinate : page(call, coordinates)) {
                    list.put(coordinateEntry(server, coordinate));
                }
                return Reply.json(reply.put("cordinate_ranking_list", list));
            case "2":
                List<String> genres = new ArrayList<>();
                for (JSONObject goods : ranked) {
                    String genre = goods.getString("main_genre");
                    if (!genres.contains(genre)) {
                        genres.add(genre);
                        List<JSONObject> ofGenre = new ArrayList<>();
                        for (JSONObject other : ranked) {
                            if (other.getString("main_genre").equals(genre)) {
                                ofGenre.add(other);
                            }
                        }
                        list.put(new JSONObject().put("genre_name", goods.get("main_genre_name"))
                                .put("goods_list", items(server, codes(page(call, ofGenre)))));
                    }
                }
                return Reply.json(reply.put("genre_ranking_list", list));
            default:
                return Reply.json(new JSONObject());
        }
    }

    static List<String> coordinateGoods(JSONObject coordinate) throws Exception {
        List<String> codes = new ArrayList<>();
        JSONArray skus = coordinate.getJSONArray("skus");
        for (int i = 0; i < skus.length(); i++) {
            codes.add(skus.getJSONObject(i).getString("goods"));
        }
        return codes;
    }

    /** A coordinate as lists show it: its first image, height and goods. */
    static JSONObject coordinateEntry(LocalServer server, JSONObject coordinate) throws Exception {
        return copy(coordinate, "coordinate", "height")
                .put("coordinate_image_url", coordinate.getJSONArray("images").getString(0))
                .put("goods_list", items(server, coordinateGoods(coordinate)));
    }

    //////////////////////////////
    // events

    /** Events of a class (class), of a type when given (type), with top=1 only the home page's. */
    static Reply issueList(LocalServer server, Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject event : all(server, "events.json", "events")) {
            if (event.getString("class").equals(call.param("class"))
                    && (call.param("type").isEmpty() || call.param("type").equals(event.getString("type")))
                    && (!call.param("top").equals("1") || event.getString("top").equals("1"))) {
                list.put(copy(event, "event", "name", "summary", "src", "s_dt", "link", "top_disp_type", "top_message_upper",
                        "top_message_under", "top_src_ap", "title1", "title2", "no")
                        .put("goods_list", items(server, strings(event.optJSONArray("goods")))));
            }
        }
        return Reply.json(reply(list.length(), "list", list));
    }

    static List<String> sceneGoods(JSONObject scene) throws Exception {
        List<String> codes = new ArrayList<>();
        JSONArray blocks = scene.getJSONArray("blocks");
        for (int i = 0; i < blocks.length(); i++) {
            codes.addAll(strings(blocks.getJSONObject(i).getJSONArray("goods")));
        }
        return codes;
    }

    static JSONObject sceneEntry(JSONObject scene) throws Exception {
        return copy(scene, "title1", "title2", "no", "summary", "src").put("scene", scene.get("event"));
    }

    /**
     * One event (event; the app adds "_flareblouse" for media): an issue with its goods, a video
     * with its tag and related videos (event_list), a scene with its blocks and the other scenes.
     * An unknown event gives count 0.
     */
    static Reply issueDetail(LocalServer server, Call call) throws Exception {
        JSONObject event = event(server, call.param("event").replaceFirst("_flareblouse$", ""));
        if (event == null) {
            return Reply.json(reply(0, "list", new JSONArray()));
        }
        JSONObject entry = copy(event, "event", "name", "type", "label", "src", "src2", "src3", "comment", "movie_tag",
                "title1", "title2", "no", "summary").put("goods_list", items(server, strings(event.optJSONArray("goods"))));
        JSONArray related = new JSONArray();
        for (String id : strings(event.optJSONArray("related"))) {
            JSONObject other = event(server, id);
            related.put(new JSONObject().put("accessory", id).put("accessory_src", other.get("src"))
                    .put("accessory_name", other.get("name")).put("accessory_comment", other.get("summary"))
                    .put("accessory_s_dt", other.get("s_dt")));
        }
        entry.put("event_list", related);
        if (event.getString("class").equals("5")) {
            JSONArray blocks = new JSONArray();
            JSONArray own = event.getJSONArray("blocks");
            for (int i = 0; i < own.length(); i++) {
                JSONObject block = own.getJSONObject(i);
                blocks.put(copy(block, "detail", "body2", "display_type", "src", "img_width", "img_height")
                        .put("goods_list", items(server, strings(block.getJSONArray("goods")))));
            }
            JSONArray scenes = new JSONArray();
            for (JSONObject other : all(server, "events.json", "events")) {
                if (other.getString("class").equals("5") && !other.getString("event").equals(event.getString("event"))) {
                    scenes.put(sceneEntry(other));
                }
            }
            entry.put("scene", event.get("event")).put("block", blocks).put("scene_list", scenes);
        }
        return Reply.json(reply(1, "list", new JSONArray().put(entry)));
    }

    //////////////////////////////
    // coordinates and staff

    /** A staff member as the details show them (staff_detail). */
    static JSONObject staffEntry(JSONObject staff) throws Exception {
        return copy(staff, "staff", "staff_code", "staff_name", "staff_gender", "profile",
                "instagram_account", "instagram_display_name").put("icon_image", staff.get("staff_image"))
                .put("height", staff.get("staff_height")).put("store_code", staff.get("staff_store"))
                .put("store_name", staff.get("staff_store_name"));
    }

    static JSONArray staffCoordinates(LocalServer server, JSONObject staff, String except) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject coordinate : all(server, "coordinates.json", "coordinates")) {
            if (coordinate.getString("staff").equals(staff.getString("staff")) && !coordinate.getString("coordinate").equals(except)) {
                list.put(coordinateEntry(server, coordinate));
            }
        }
        return list;
    }

    /**
     * One coordinate (coordinate): images, hashtags, its goods (with the product's
     * enable_fitting_flg) and SKUs, its staff member.
     */
    static Reply coordinateDetail(LocalServer server, Call call) throws Exception {
        JSONObject coordinate = find(server, "coordinates.json", "coordinates", "coordinate", call.param("coordinate"));
        if (coordinate == null) {
            return Reply.json(new JSONObject().put("status", "false"));
        }
        JSONObject reply = copy(coordinate, "coordinate", "height", "comment").put("status", "true");
        JSONArray images = new JSONArray();
        for (String image : strings(coordinate.getJSONArray("images"))) {
            images.put(new JSONObject().put("coordinate_image_url", image));
        }
        reply.put("coordinate_image_list", images).put("hushtag_list", coordinate.getJSONArray("hashtags"));
        JSONArray skus = new JSONArray();
        JSONArray worn = coordinate.getJSONArray("skus");
        for (int i = 0; i < worn.length(); i++) {
            JSONObject goods = goods(server, worn.getJSONObject(i).getString("goods"));
            String code = skuCode(goods.getString("goods"), worn.getJSONObject(i));
            JSONArray own = goods.getJSONArray("skus");
            for (int j = 0; j < own.length(); j++) {
                if (skuCode(goods.getString("goods"), own.getJSONObject(j)).equals(code)) {
                    skus.put(copy(own.getJSONObject(j), "variation1", "variation_name1", "variation2", "variation_name2")
                            .put("goods", goods.get("goods")).put("genre_name", goods.get("genre_name")).put("goods_sku_cd", code));
                }
            }
        }
        JSONArray goodsList = items(server, coordinateGoods(coordinate));
        for (int i = 0; i < goodsList.length(); i++) {
            // a goods row offers the fitting cart where the product's info allows it, else the cart
            JSONObject info = ProductServer.product(server, goodsList.getJSONObject(i).getString("goods")).getJSONObject("info");
            goodsList.getJSONObject(i).put("enable_fitting_flg", info.optString("enable_fitting_flg", "0"));
        }
        reply.put("coordinate_goods_sku_list", skus).put("goods_list", goodsList);
        JSONObject staff = staff(server, coordinate.getString("staff"));
        JSONObject detail = staffEntry(staff).put("coordinate_list",
                staffCoordinates(server, staff, coordinate.getString("coordinate")));
        return Reply.json(reply.put("staff_detail", new JSONArray().put(detail)));
    }

    /** One staff member (staff) with all their coordinates; an unknown one gives status false. */
    static Reply staffDetail(LocalServer server, Call call) throws Exception {
        JSONObject staff = staff(server, call.param("staff"));
        if (staff == null) {
            return Reply.json(new JSONObject().put("status", "false"));
        }
        return Reply.json(new JSONObject().put("status", "true").put("staff_detail",
                new JSONArray().put(staffEntry(staff).put("coordinate_list", staffCoordinates(server, staff, "")))));
    }
}
