package localserver;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search's calls: the goods list (ShopCatalog's app_goodslist.aspx route), the genre catalogues
 * of the category types (/json/genre/jp/{1010,1020,1030}.json on ShopApi.HOSTS), the hashtag
 * master (/json/hashtag/jp/hashtag.json) and the keyword suggest service (nu.gs3.goo.ne.jp/suggest),
 * all from stubs/data/goods.json and the hashtags of products.json.
 * <p>
 * Chosen here, where the code shows no more: a catalogue lists the main genres of the type's goods
 * with their genres, led by "すべてを見る" (the main genre itself, as GoodsRequestManager reads it);
 * a SKU's search colour is its colour code times ten (01 white: 10, 09 black: 90, ColorMap.CODES);
 * stock=2 keeps goods with stock on the web or in a store, 1 every goods; a flag (release_fg ...)
 * keeps goods whose field of that name is "1"; the reply's filter offers the colours, sizes, sale
 * kinds, hashtags and flags of the goods found before colour, size, extra and price narrowed them,
 * its facet their extras (goods.json "extra"; extra keeps goods with any of the values named), and
 * its suggest the genres of the goods found when no genre was chosen.
 */
final class SearchServer {

    static final String[] FLAGS = {"release_fg", "n_reserve_fg", "reserve_fg", "restock_fg", "limit_fg", "limit_qty",
            "backorder_fg"};

    private SearchServer() {
    }

    static void register(LocalServer server) {
        for (String type : new String[] {"1010", "1020", "1030"}) {
            server.route(ShopApi.HOSTS, "/json/genre/jp/" + type + ".json", call -> catalogue(server, type));
        }
        server.route(ShopApi.HOSTS, "/json/hashtag/jp/hashtag.json", call -> Reply.json(new JSONObject().put("root", hashtags(server))));
        server.route("nu.gs3.goo.ne.jp", "/suggest", call -> suggest(server, call));
    }

    /** The main genres of a category type's goods, each with its genres. */
    static Reply catalogue(LocalServer server, String type) throws Exception {
        Map<String, JSONObject> mains = new LinkedHashMap<>();
        for (JSONObject goods : ShopCatalog.all(server, "goods.json", "goods")) {
            if (!goods.getString("category_type").equals(type)) {
                continue;
            }
            String main = goods.getString("main_genre");
            JSONObject entry = mains.get(main);
            if (entry == null) {
                String img = "//" + ProductServer.IMAGE_HOST + "/img/genre/" + type + "_" + main + ".jpg";
                entry = new JSONObject().put("genre", main).put("name", goods.get("main_genre_name"))
                        .put("mens_img", img).put("womens_img", img).put("top_mens_img", img).put("top_womens_img", img)
                        .put("sub_genre", new JSONArray().put(new JSONObject().put("genre", main).put("name", "すべてを見る")));
                mains.put(main, entry);
            }
            JSONArray subs = entry.getJSONArray("sub_genre");
            if (!subs.toString().contains("\"" + goods.getString("genre") + "\"")) {
                subs.put(new JSONObject().put("genre", goods.get("genre")).put("name", goods.get("genre_name")));
            }
        }
        return Reply.json(new JSONObject().put("dummy", new JSONArray(mains.values())));
    }

    /** The hashtags of the products (products.json) and coordinates, once each: {genre: code, name}. */
    static JSONArray hashtags(LocalServer server) throws Exception {
        Map<String, JSONObject> tags = new LinkedHashMap<>();
        for (JSONObject product : ShopCatalog.all(server, "products.json", "products")) {
            JSONArray own = product.getJSONArray("hashtags");
            for (int i = 0; i < own.length(); i++) {
                String code = own.getJSONObject(i).getString("hashtag");
                tags.put(code, new JSONObject().put("genre", code).put("name", own.getJSONObject(i).get("name")));
            }
        }
        for (JSONObject coordinate : ShopCatalog.all(server, "coordinates.json", "coordinates")) {
            JSONArray own = coordinate.getJSONArray("hashtags");
            for (int i = 0; i < own.length(); i++) {
                String code = own.getJSONObject(i).getString("hushtag");
                tags.put(code, new JSONObject().put("genre", code).put("name", own.getJSONObject(i).get("hushtag_name")));
            }
        }
        return new JSONArray(tags.values());
    }

    /** A goods' hashtags: its product's and those of the coordinates that wear it. */
    static List<String> hashtagsOf(LocalServer server, String goods) throws Exception {
        JSONObject product = ShopCatalog.find(server, "products.json", "products", "goods", goods);
        List<String> codes = new ArrayList<>();
        for (int i = 0; product != null && i < product.getJSONArray("hashtags").length(); i++) {
            codes.add(product.getJSONArray("hashtags").getJSONObject(i).getString("hashtag"));
        }
        for (JSONObject coordinate : ShopCatalog.all(server, "coordinates.json", "coordinates")) {
            for (int i = 0; ShopCatalog.coordinateGoods(coordinate).contains(goods) && i < coordinate.getJSONArray("hashtags").length(); i++) {
                codes.add(coordinate.getJSONArray("hashtags").getJSONObject(i).getString("hushtag"));
            }
        }
        return codes;
    }

    /** Words (goods names, brands, genres) holding the text typed (q), as the suggest service lists them. */
    static Reply suggest(LocalServer server, Call call) throws Exception {
        String typed = call.param("q").trim().toLowerCase(Locale.ROOT);
        List<String> words = new ArrayList<>();
        for (JSONObject goods : ShopCatalog.all(server, "goods.json", "goods")) {
            for (String key : new String[] {"genre_name", "brand_name", "goods_name"}) {
                String word = goods.getString(key).toLowerCase(Locale.ROOT);
                if (!typed.isEmpty() && word.contains(typed) && !words.contains(word)) {
                    words.add(word);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (String word : words.subList(0, Math.min(words.size(), ShopCatalog.number(call, "count", 100)))) {
            list.put(new JSONObject().put("q", word).put("cid", "").put("cname", "").put("item_suggest", "").put("track_id", ""));
        }
        return Reply.json(new JSONObject().put("status", "200").put("hits", String.valueOf(list.length())).put("list", list));
    }

    static List<String> param(Call call, String name, String separator) {
        List<String> values = new ArrayList<>(Arrays.asList(call.param(name).split(separator)));
        values.removeIf(String::isEmpty);
        return values;
    }

    static boolean anySku(JSONObject goods, String key, List<String> codes, boolean colour) throws Exception {
        JSONArray skus = goods.getJSONArray("skus");
        for (int i = 0; i < skus.length(); i++) {
            String code = skus.getJSONObject(i).getString(key);
            if (codes.contains(colour ? searchColour(code) : code)) {
                return true;
            }
        }
        return codes.isEmpty();
    }

    static String searchColour(String code) {
        return String.valueOf(Integer.parseInt(code) * 10);
    }

    static boolean inStock(JSONObject goods) throws Exception {
        JSONArray skus = goods.getJSONArray("skus");
        for (int i = 0; i < skus.length(); i++) {
            if (ShopCatalog.stock(skus.getJSONObject(i)) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goods of a category type (category_type), genre (category: a main or sub genre; genre: a
     * comma list of them), keyword (every word in the name, brand or genre), hashtags
     * (hashtag-group, space-separated: any of them), sale (s_fg 1 on sale, 0 not), stock, flags,
     * colours and sizes (color, size: comma lists, any of them) and selling price (price_min to
     * price_max), sorted (sort) and paged; with the filter of what may narrow them further.
     */
    static Reply goodsList(LocalServer server, Call call) throws Exception {
        List<String> genres = param(call, "genre", ",");
        List<String> tags = param(call, "hashtag-group", " ");
        List<String> extra = param(call, "extra", ",");
        String category = call.param("category");
        String[] words = call.param("keyword").toLowerCase(Locale.ROOT).split("\\s+");
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> narrowed = new ArrayList<>();
        for (JSONObject goods : ShopCatalog.all(server, "goods.json", "goods")) {
            List<String> own = Arrays.asList(goods.getString("genre"), goods.getString("main_genre"));
            String text = (goods.getString("goods_name") + " " + goods.getString("brand_name") + " "
                    + goods.getString("genre_name")).toLowerCase(Locale.ROOT);
            boolean flagged = true;
            for (String flag : FLAGS) {
                flagged &= !call.param(flag).equals("1") || goods.optString(flag).equals("1");
            }
            if (ShopCatalog.inType(goods.getString("category_type"), call.param("category_type"))
                    && (category.isEmpty() || own.contains(category))
                    && (genres.isEmpty() || genres.contains(own.get(0)) || genres.contains(own.get(1)))
                    && Arrays.stream(words).allMatch(text::contains)
                    && (tags.isEmpty() || hashtagsOf(server, goods.getString("goods")).stream().anyMatch(tags::contains))
                    && !(call.param("s_fg").equals("1") && goods.getString("sale_price").isEmpty())
                    && !(call.param("s_fg").equals("0") && !goods.getString("sale_price").isEmpty())
                    && !(call.param("stock").equals("2") && !inStock(goods)) && flagged) {
                narrowed.add(goods);
                int price = ShopCatalog.selling(goods);
                if (anySku(goods, "variation2", param(call, "color", ","), true)
                        && anySku(goods, "variation1", param(call, "size", ","), false)
                        && (extra.isEmpty() || extras(goods).stream().anyMatch(extra::contains))
                        && price >= ShopCatalog.number(call, "price_min", 0)
                        && price <= ShopCatalog.number(call, "price_max", Integer.MAX_VALUE)) {
                    found.add(goods);
                }
            }
        }
        found.sort(ShopCatalog.order(call.param("sort")));
        return Reply.json(ShopCatalog.reply(found.size(), "list", ShopCatalog.items(server, ShopCatalog.codes(ShopCatalog.page(call, found))))
                .put("filter", filter(server, narrowed)).put("suggest", suggests(call, found)).put("facet", facet(narrowed)));
    }

    /** A goods' extras: the values of its "extra" (a group, as Neckline, to its value). */
    static List<String> extras(JSONObject goods) throws Exception {
        List<String> values = new ArrayList<>();
        JSONArray groups = goods.has("extra") ? goods.getJSONObject("extra").names() : new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            values.add(goods.getJSONObject("extra").getString(groups.getString(i)));
        }
        return values;
    }

    /**
     * The goods' extras counted as the facet screen reads them: under child, each main genre's name
     * holds its facets (group, child, value, count) and, under child, each genre's name the same.
     */
    static JSONObject facet(List<JSONObject> goods) throws Exception {
        JSONObject facet = new JSONObject();
        for (JSONObject each : goods) {
            JSONArray groups = each.has("extra") ? each.getJSONObject("extra").names() : new JSONArray();
            for (int i = 0; i < groups.length(); i++) {
                String group = groups.getString(i);
                String value = each.getJSONObject("extra").getString(group);
                JSONObject main = at(facet, "child", each.getString("main_genre_name"));
                count(at(main, "facets", group, "child", value));
                count(at(main, "child", each.getString("genre_name"), "child", group, "child", value));
            }
        }
        return facet;
    }

    private static JSONObject at(JSONObject node, String... path) throws Exception {
        for (String key : path) {
            if (!node.has(key)) {
                node.put(key, new JSONObject());
            }
            node = node.getJSONObject(key);
        }
        return node;
    }

    private static void count(JSONObject node) throws Exception {
        node.put("count", String.valueOf(node.optInt("count") + 1));
    }

    /** Without a genre chosen, the genres of the goods found (type genre), to narrow a keyword search by. */
    static JSONArray suggests(Call call, List<JSONObject> found) throws Exception {
        JSONArray list = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject goods : found) {
            if (call.param("category").isEmpty() && call.param("genre").isEmpty() && !seen.contains(goods.getString("genre"))) {
                seen.add(goods.getString("genre"));
                list.put(new JSONObject().put("name", goods.get("genre_name")).put("type", "genre").put("value", goods.get("genre")));
            }
        }
        return list;
    }

    /** The colours (search_color_list), sizes (variation1), sale kinds (s_fg), hashtags and flags of the goods. */
    static JSONObject filter(LocalServer server, List<JSONObject> goods) throws Exception {
        Map<String, JSONObject> colours = new LinkedHashMap<>();
        List<String> sizes = new ArrayList<>();
        List<String> sales = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        JSONObject filter = new JSONObject();
        for (JSONObject each : goods) {
            JSONArray skus = each.getJSONArray("skus");
            for (int i = 0; i < skus.length(); i++) {
                JSONObject sku = skus.getJSONObject(i);
                String colour = searchColour(sku.getString("variation2"));
                colours.putIfAbsent(colour, new JSONObject().put("code", colour).put("name", sku.get("variation_name2")));
                if (!sizes.contains(sku.getString("variation1"))) {
                    sizes.add(sku.getString("variation1"));
                }
            }
            String sale = each.getString("sale_price").isEmpty() ? "0" : "1";
            if (!sales.contains(sale)) {
                sales.add(sale);
            }
            for (String tag : hashtagsOf(server, each.getString("goods"))) {
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
            }
            for (String flag : FLAGS) {
                if (each.optString(flag).equals("1")) {
                    filter.put(flag, new JSONArray().put("1"));
                }
            }
        }
        JSONArray hashtags = new JSONArray();
        JSONArray master = hashtags(server);
        for (int i = 0; i < master.length(); i++) {
            if (tags.contains(master.getJSONObject(i).getString("genre"))) {
                hashtags.put(new JSONObject().put("name", master.getJSONObject(i).get("name")).put("type", "hashtag")
                        .put("value", master.getJSONObject(i).get("genre")));
            }
        }
        return filter.put("search_color_list", new JSONArray(colours.values())).put("variation1", new JSONArray(sizes))
                .put("s_fg", new JSONArray(sales)).put("hashtag", hashtags);
    }
}
