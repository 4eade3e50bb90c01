package localserver;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's cart (ShopApi hosts): the cart pages that give the web session, and the cart and
 * fitting-cart API (CartRequester, FittingCartApi) on it, and CartActivity's colour pictures. Data: stubs/data/goods.json (SKUs,
 * ec_stock online, stock per store) and cart.json (limits).
 * <p>
 * Chosen here, where the code shows no more: /jp/cart/cart.aspx and /jp/fitting_cart/cart.aspx
 * are plain HTML pages of the session's cart that set the cookie nano=Session=&lt;s&gt;&amp;Key=&lt;k&gt;
 * (the request's own when it names a known session, else a new one), with a file input and a link
 * to the app's close URL; /jp/goods/wait_cancel.aspx is the waitlist page of a SKU (waitCancel);
 * /jp/cart/cartlogin.aspx sends the browser to the shop's sign-in
 * (MyPageServices). Each session keeps its cart (pieces per SKU) and fitting cart (SKUs). Codes: 200 done; 502
 * unknown session or key; app_cartin.aspx (cnt added, negative takes out) 500 more than the online
 * stock, 501 more than cart_limit pieces of one goods; app_fittingcartin.aspx 500 no store stock,
 * 501 fitting_limit SKUs reached; app_fittingcartout.aspx 500 not in it; app_backorder.aspx
 * (customer, goods, size, color; kept in cart.json's back_orders) 504 in stock online, 505 already asked, 502
 * without a customer, 500 unknown SKU.
 */
final class CartServer {

    private CartServer() {
    }

    static final class Session {
        final String key = UUID.randomUUID().toString().substring(0, 8);
        final Map<String, Integer> cart = new LinkedHashMap<>();
        final Set<String> fitting = new java.util.LinkedHashSet<>();
        final Set<String> waitlist = new java.util.LinkedHashSet<>();
    }

    static final Map<String, Session> SESSIONS = new HashMap<>();

    static void register(LocalServer server) {
        String api = "/services/api/";
        for (String page : new String[] {"/jp/cart/cart.aspx", "/jp/fitting_cart/cart.aspx"}) {
            server.route(ShopApi.HOSTS, page, call -> page(server, call));
        }
        server.route(ShopApi.HOSTS, "/jp/goods/wait_cancel.aspx", call -> waitCancel(server, call));
        server.route(ShopApi.HOSTS, "/jp/cart/cartlogin.aspx", call -> Reply.redirect("https://members.example/store/sign_in"));
        server.route(ShopApi.HOSTS, api + "app_cartin.aspx", call -> cartIn(server, call));
        server.route(ShopApi.HOSTS, api + "app_cartlist.aspx", call -> list(server, call, false));
        server.route(ShopApi.HOSTS, api + "app_fittingcartin.aspx", call -> fittingIn(server, call));
        server.route(ShopApi.HOSTS, api + "app_fittingcartlist.aspx", call -> list(server, call, true));
        server.route(ShopApi.HOSTS, api + "app_fittingcartout.aspx", call -> fittingOut(server, call));
        server.route(ShopApi.HOSTS, api + "app_backorder.aspx", call -> backOrder(server, call));
        server.route("img.store.shop.example", "/*", ProductServer::image);
    }

    /** The session a call names by session and key (key not checked when absent and not needed). */
    static synchronized Session session(Call call, boolean keyNeeded) {
        Session session = SESSIONS.get(call.param("session"));
        boolean keyOk = session != null && (session.key.equals(call.param("key")) || !keyNeeded && call.param("key").isEmpty());
        return keyOk ? session : null;
    }

    /** The session the browser's cookie nano=Session=&lt;s&gt;&amp;Key=&lt;k&gt; names, or null. */
    static synchronized String cookieSession(Call call) {
        String id = null;
        for (String part : String.valueOf(call.headers.getFirst("Cookie")).split(";\\s*")) {
            if (part.startsWith("nano=Session=")) {
                String[] pair = part.substring("nano=Session=".length()).split("&Key=", 2);
                Session known = SESSIONS.get(pair[0]);
                id = known != null && pair.length > 1 && known.key.equals(pair[1]) ? pair[0] : null;
            }
        }
        return id;
    }

    static synchronized Reply page(LocalServer server, Call call) throws Exception {
        String id = cookieSession(call);
        if (id == null) {
            id = "S" + (SESSIONS.size() + 1) + UUID.randomUUID().toString().substring(0, 4);
            SESSIONS.put(id, new Session());
        }
        Session session = SESSIONS.get(id);
        StringBuilder html = new StringBuilder("<html><body><h1>Cart</h1><ul>");
        for (Map.Entry<String, Integer> entry : session.cart.entrySet()) {
            html.append("<li>").append(entry.getKey()).append(" x ").append(entry.getValue()).append("</li>");
        }
        Reply reply = new Reply(200, "text/html; charset=utf-8", html.append("</ul><form><label>Attach a picture<input type=\"file\" name=\"picture\"></label></form>"
                + "<p><a href=\"app://shopapp/webview/close\">Close this page</a></p></body></html>").toString());
        reply.headers.put("Set-Cookie", "nano=Session=" + id + "&Key=" + session.key + "; Path=/");
        return reply;
    }

    /**
     * The waitlist page of a sold-out size (goods_sku_cd): the SKU, when goods.json marks it
     * waitlist, is kept on the waitlist of the browser's cart session, and the page lists that
     * waitlist with links to the goods pages; an unknown SKU, one not marked or no session is refused.
     */
    static synchronized Reply waitCancel(LocalServer server, Call call) throws Exception {
        String id = cookieSession(call);
        JSONObject[] found = sku(server, call.param("goods_sku_cd"));
        StringBuilder html = new StringBuilder("<html><body><h1>Waitlist</h1>");
        if (id == null) {
            html.append("<p>Your shop session has ended. Please open the product again.</p>");
        } else if (found == null || !found[1].optBoolean("waitlist")) {
            html.append("<p>This size cannot be put on the waitlist.</p>");
        } else {
            Session session = SESSIONS.get(id);
            session.waitlist.add(call.param("goods_sku_cd"));
            html.append("<p>We will tell you when these sizes are back:</p><ul>");
            for (String code : session.waitlist) {
                JSONObject[] entry = sku(server, code);
                html.append("<li><a href=\"").append(WebPages.GOODS_PAGE).append(entry[0].getString("goods")).append("/\">")
                        .append(CrmApi.escape(entry[0].getString("goods_name"))).append("</a> ")
                        .append(entry[1].getString("variation_name2")).append(' ').append(entry[1].getString("variation_name1")).append("</li>");
            }
            html.append("</ul>");
        }
        return new Reply(200, "text/html; charset=utf-8",
                html.append("<a href=\"app://brand/webview/close\">Close this page</a></body></html>").toString());
    }

    /** The goods and SKU of a goods_sku_cd (goods + colour + size), or null. */
    static JSONObject[] sku(LocalServer server, String code) throws Exception {
        for (JSONObject goods : ShopCatalog.all(server, "goods.json", "goods")) {
            JSONArray skus = goods.getJSONArray("skus");
            for (int i = 0; i < skus.length(); i++) {
                if (ShopCatalog.skuCode(goods.getString("goods"), skus.getJSONObject(i)).equals(code)) {
                    return new JSONObject[] {goods, skus.getJSONObject(i)};
                }
            }
        }
        return null;
    }

    static int storeStock(JSONObject sku) throws Exception {
        int total = 0;
        for (String store : sku.getJSONObject("stock").keySet()) {
            total += sku.getJSONObject("stock").getInt(store);
        }
        return total;
    }

    static Reply reply(LocalServer server, String code, Session session, boolean fitting) throws Exception {
        JSONArray list = new JSONArray();
        Iterable<String> skus = session == null ? new HashSet<>() : fitting ? session.fitting : session.cart.keySet();
        for (String code2 : skus) {
            JSONObject[] found = sku(server, code2);
            JSONObject item = ShopCatalog.items(server, java.util.Arrays.asList(found[0].getString("goods"))).getJSONObject(0);
            list.put(item.put("goods_sku_cd", code2).put("cnt", String.valueOf(fitting ? 1 : session.cart.get(code2)))
                    .put("max_cnt", String.valueOf(server.data("cart.json").getInt("cart_limit")))
                    .put("variation_name1", found[1].get("variation_name1")).put("variation_name2", found[1].get("variation_name2")));
        }
        return Reply.json(new JSONObject().put("status", "1").put("code", code).put("list", list));
    }

    static Reply list(LocalServer server, Call call, boolean fitting) throws Exception {
        Session session = session(call, true);
        return reply(server, session == null ? "502" : "200", session, fitting);
    }

    static synchronized Reply cartIn(LocalServer server, Call call) throws Exception {
        Session session = session(call, true);
        JSONObject[] found = sku(server, call.param("goods_sku_cd"));
        if (session == null || found == null) {
            return reply(server, session == null ? "502" : "500", session, false);
        }
        String code = call.param("goods_sku_cd");
        int count = session.cart.getOrDefault(code, 0) + ShopCatalog.number(call, "cnt", 1);
        int ofGoods = count;
        for (Map.Entry<String, Integer> entry : session.cart.entrySet()) {
            ofGoods += !entry.getKey().equals(code) && entry.getKey().startsWith(found[0].getString("goods")) ? entry.getValue() : 0;
        }
        String result = count > found[1].getInt("ec_stock") ? "500"
                : ofGoods > server.data("cart.json").getInt("cart_limit") ? "501" : "200";
        if (result.equals("200") && count <= 0) {
            session.cart.remove(code);
        } else if (result.equals("200")) {
            session.cart.put(code, count);
        }
        return reply(server, result, session, false);
    }

    static synchronized Reply fittingIn(LocalServer server, Call call) throws Exception {
        Session session = session(call, false);
        JSONObject[] found = sku(server, call.param("goods_sku_cd"));
        String result = session == null ? "502" : found == null || storeStock(found[1]) == 0 ? "500"
                : session.fitting.size() >= server.data("cart.json").getInt("fitting_limit") ? "501" : "200";
        if (result.equals("200")) {
            session.fitting.add(call.param("goods_sku_cd"));
        }
        return reply(server, result, session, true);
    }

    static synchronized Reply fittingOut(LocalServer server, Call call) throws Exception {
        Session session = session(call, true);
        String result = session == null ? "502" : session.fitting.remove(call.param("goods_sku_cd")) ? "200" : "500";
        return reply(server, result, session, true);
    }

    static synchronized Reply backOrder(LocalServer server, Call call) throws Exception {
        String goods = call.param("goods");
        JSONObject[] found = sku(server, goods + call.param("color") + call.param("size"));
        String asked = call.param("customer") + "/" + goods + call.param("color") + call.param("size");
        JSONArray kept = server.data("cart.json").getJSONArray("back_orders");
        String code = call.param("customer").isEmpty() ? "502" : found == null ? "500"
                : found[1].getInt("ec_stock") > 0 ? "504" : ShopCatalog.strings(kept).contains(asked) ? "505" : "200";
        if (code.equals("200")) {
            kept.put(asked);
        }
        return Reply.json(new JSONObject().put("status", "1").put("code", code));
    }
}
