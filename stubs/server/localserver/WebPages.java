package localserver;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONObject;

/**
 * The shop's web chat, GET /jp/goods/webchatappli.aspx on the store hosts (customer2,
 * access_token, goods, name, as ChatWebViewActivity sends them): for a member with a valid CRM
 * access token, plain HTML asking about the goods, with links to its page and to the other goods
 * of its main genre and category type (the shop's goods pages, /jp/g/g{goods}/, which the app
 * takes over) and to the close URL; otherwise 403 with a sign-in message.
 * <p>
 * The shop's guide pages the app's WebViewFragment opens (/jp/cs/sg_05_4.aspx, the member ranks;
 * sg_05_5.aspx, how to check in) and the gift guide of the issues (/jp/campaign/gift.aspx), their
 * text and links in stubs/data/pages.json, with the close URL of the app's WebViews.
 */
final class WebPages {

    static final String GOODS_PAGE = "https://store.examplestore.example/jp/g/g";

    private WebPages() {
    }

    static void register(LocalServer server) {
        server.route(ShopApi.HOSTS, "/jp/goods/webchatappli.aspx", call -> chat(server, call));
        for (String guide : new String[]{"/jp/cs/sg_05_4.aspx", "/jp/cs/sg_05_5.aspx", "/jp/campaign/gift.aspx"}) {
            server.route(ShopApi.HOSTS, guide, call -> guide(server, call));
        }
    }

    static Reply chat(LocalServer server, Call call) throws Exception {
        JSONObject crm = server.data("crm.json");
        if (CrmApi.member(crm, call.param("customer2")) == null || !CrmApi.validToken(crm, call.param("access_token"))) {
            return new Reply(403, "text/html; charset=utf-8", "<html><body><p>Please sign in to chat.</p>"
                    + "<a href=\"app://shop.example/webview/close\">Close this page</a></body></html>");
        }
        JSONObject goods = ShopCatalog.goods(server, call.param("goods"));
        StringBuilder html = new StringBuilder("<html><body><h1>Chat with our staff</h1>");
        if (goods == null) {
            html.append("<p>Ask us anything.</p>");
        } else {
            html.append("<p>About <a href=\"").append(GOODS_PAGE).append(goods.getString("goods")).append("/\">")
                    .append(CrmApi.escape(goods.getString("goods_name"))).append("</a>: how can we help?</p><ul>");
            for (JSONObject other : ShopCatalog.all(server, "goods.json", "goods")) {
                if (other != goods && other.getString("main_genre").equals(goods.getString("main_genre"))
                        && other.getString("category_type").equals(goods.getString("category_type"))) {
                    html.append("<li><a href=\"").append(GOODS_PAGE).append(other.getString("goods")).append("/\">")
                            .append(CrmApi.escape(other.getString("goods_name"))).append("</a></li>");
                }
            }
            html.append("</ul>");
        }
        return new Reply(200, "text/html; charset=utf-8", html.append("<a href=\"app://shop.example/webview/close\">Close this page</a>")
                .append("</body></html>").toString());
    }

    static Reply guide(LocalServer server, Call call) throws Exception {
        JSONObject page = server.data("pages.json").getJSONObject("pages").getJSONObject(call.path);
        StringBuilder links = new StringBuilder();
        JSONObject own = page.optJSONObject("links");
        for (int i = 0; own != null && i < own.names().length(); i++) {
            String text = own.names().getString(i);
            links.append("<p><a href=\"").append(own.getString(text)).append("\">").append(CrmApi.escape(text)).append("</a></p>");
        }
        return new Reply(200, "text/html; charset=utf-8", "<html><body><h1>" + CrmApi.escape(page.getString("title"))
                + "</h1><p>" + CrmApi.escape(page.getString("text")) + "</p>" + links
                + "<a href=\"app://brand/webview/close\">Close this page</a></body></html>");
    }
}
