package localserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My Page's calls outside the CRM member API, with their data in stubs/data/mypage.json:
 * <ul>
 * <li>the shop API's coupon list, GET /services/api/app_couponlist.aspx (customer, access_token,
 * expires): the member's coupons as {status "true", count, list}, 403 when the CRM access token
 * is unknown or expired or the customer is no member;</li>
 * <li>the shop API's staff list, GET /services/api/app_stafflist.aspx (keyword, gender, sort,
 * date_from, date_to; p and ps for paging; see staff), as {status, count, staff_list,
 * store_search_list};</li>
 * <li>the B-dash push history, GET delivery-pub.bdash-cloud.com/v2/push/history/Px/484/result.json
 * (notification_id, a device's push token; Authorization: Bearer, else 401): the pushes sent to
 * that device, an object of {id, title, message, description, delivery_time}, {} for an unknown
 * device;</li>
 * <li>the crew site's resend of the confirmation mail, POST
 * /app/api/v1/registration/email/confirm (email, password = the member's password hash, login_id):
 * "true" when they are the member's and the address is not confirmed yet, else "false"; the mails
 * sent are kept beside the data.</li>
 * <li>the shop's member pages the app opens in its WebView, /jp/customer/cardeditlist.aspx and
 * menu.aspx and /jp/cs/cs-top.aspx on the store hosts: the page for a browser with a signed-in
 * session cookie, else a redirect to the shop's sign-in, https://members.brand.example/store/sign_in,
 * whose form (sign-in-id, sign-in-password) POSTs back there: a member's id or e-mail and
 * password give the session cookie (kept beside the data) and a redirect to /ja/members, a
 * wrong pair the form again with a message; the same on members.example, and its crew sign-in
 * /app/sessions/sign_in (login_form_login_id, login_form_password), where the crew site's
 * /app/sessions/sign_in sends the browser (a user agent naming BrandAppAndroid to
 * members.brand.example's, others to members.example's).</li>
 * </ul>
 */
final class MyPageServices {

    static final String CREW_HOSTS = "crew.example crew.shop.example crew.fashion-store.example";

    private MyPageServices() {
    }

    static void register(LocalServer server) {
        server.route(ShopApi.HOSTS, "/services/api/app_couponlist.aspx", call -> coupons(server, call));
        server.route(ShopApi.HOSTS, "/services/api/app_stafflist.aspx", call -> staff(server, call));
        server.route("delivery-pub.bdash-cloud.com", "/v2/push/history/Px/484/result.json", call -> {
            String auth = call.headers.getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                return Reply.status(401);
            }
            JSONObject pushes = server.data("mypage.json").getJSONObject("push_history").optJSONObject(call.param("notification_id"));
            return Reply.json(pushes == null ? new JSONObject() : pushes);
        });
        server.route(ShopApi.HOSTS, "/jp/customer/cardeditlist.aspx", call -> memberPage(server, call, "Credit cards"));
        server.route(ShopApi.HOSTS, "/jp/customer/menu.aspx", call -> memberPage(server, call, "Delivery addresses"));
        server.route(ShopApi.HOSTS, "/jp/cs/cs-top.aspx", call -> memberPage(server, call, "Customer service"));
        server.route(MEMBER_HOSTS, "/store/sign_in", call -> signIn(server, call, "sign-in-id", "sign-in-password"));
        server.route(MEMBER_HOSTS, "/app/sessions/sign_in", call -> signIn(server, call, "login_form_login_id", "login_form_password"));
        server.route(MEMBER_HOSTS, "/ja/members", call -> new Reply(200, "text/html; charset=utf-8",
                "<html><body><h1>Signed in</h1></body></html>"));
        // the brand app's web views (BrandAppAndroid in the user agent) sign in on the brand's member site
        server.route(CREW_HOSTS, "/app/sessions/sign_in", call -> Reply.redirect("https://"
                + (String.valueOf(call.headers.getFirst("User-Agent")).contains("BrandAppAndroid") ? "members.brand.example" : "members.example")
                + "/app/sessions/sign_in"));
        server.route(CREW_HOSTS, "/app/api/v1/registration/email/confirm", call -> {
            JSONObject crm = server.data("crm.json");
            JSONObject member = CrmApi.member(crm, call.param("login_id"));
            boolean sent = member != null && member.getString("c_email").equalsIgnoreCase(call.param("email"))
                    && member.getString("c_loginPassword").equals(call.param("password"))
                    && !"1".equals(member.optString("c_emailStatus"));
            if (sent) {
                JSONObject mails = CrmApi.kept(crm, "confirmation_mails");
                mails.put(member.getString("c_loginId"), mails.optInt(member.getString("c_loginId")) + 1);
            }
            return new Reply(200, "text/plain", String.valueOf(sent));
        });
    }

    static final String SIGN_IN = "https://members.brand.example/store/sign_in";
    static final String MEMBER_HOSTS = "members.brand.example members.example";

    /** A shop page for a signed-in browser, else the redirect to the sign-in. */
    static Reply memberPage(LocalServer server, Call call, String title) throws Exception {
        String cookie = String.valueOf(call.headers.getFirst("Cookie"));
        JSONObject sessions = CrmApi.kept(server.data("crm.json"), "web_sessions");
        for (String part : cookie.split(";\\s*")) {
            if (part.startsWith("session=") && sessions.has(part.substring(8))) {
                return new Reply(200, "text/html; charset=utf-8", "<html><body><h1>" + title + "</h1><p>"
                        + CrmApi.escape(sessions.getString(part.substring(8))) + "</p></body></html>");
            }
        }
        return Reply.redirect(SIGN_IN);
    }

    /**
     * A sign-in form (the shop's, or the crew site's by login_form_ fields), and its POST: the
     * session cookie for a member's id and password, as the app keeps it or plain.
     */
    static Reply signIn(LocalServer server, Call call, String idField, String passwordField) throws Exception {
        String message = "";
        if (call.method.equals("POST")) {
            JSONObject crm = server.data("crm.json");
            JSONObject member = CrmApi.member(crm, call.param(idField));
            if (member != null && CrmApi.passwordMatches(member, call.param(passwordField))) {
                String session = java.util.UUID.randomUUID().toString();
                CrmApi.kept(crm, "web_sessions").put(session, member.getString("c_loginId"));
                Reply signedIn = Reply.redirect("https://" + call.host + "/ja/members");
                signedIn.headers.put("Set-Cookie", "session=" + session + "; Path=/; Secure");
                return signedIn;
            }
            message = "<p>The id or password is wrong.</p>";
        }
        return new Reply(200, "text/html; charset=utf-8", "<html><body>" + message + "<form method=\"post\" action=\"https://"
                + call.host + call.path + "\"><input id=\"" + idField + "\" name=\"" + idField + "\"><input id=\"" + passwordField
                + "\" name=\"" + passwordField + "\" type=\"password\"><input type=\"submit\"></form></body></html>");
    }

    static Reply coupons(LocalServer server, Call call) throws Exception {
        JSONObject crm = server.data("crm.json");
        JSONObject member = CrmApi.member(crm, call.param("customer"));
        if (member == null || !CrmApi.validToken(crm, call.param("access_token"))) {
            return Reply.status(403);
        }
        JSONArray list = server.data("mypage.json").getJSONObject("coupons").optJSONArray(member.getString("c_loginId"));
        list = list == null ? new JSONArray() : list;
        return Reply.json(new JSONObject().put("status", "true").put("count", String.valueOf(list.length())).put("list", list));
    }

    /**
     * The staff of the gender (1, 2; else all), keyword (in the name or store name, or the area
     * code, which the staff search's area filter sends), sort (a store code, its store filter),
     * date_to and date_from (the lowest and highest height, as its size filter sends them),
     * paged; each with their coordinates (staff_coordinate); the stores are those of every staff
     * member.
     */
    static Reply staff(LocalServer server, Call call) throws Exception {
        String keyword = call.param("keyword").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        JSONObject stores = new JSONObject();
        for (JSONObject staff : ShopCatalog.all(server, "mypage.json", "staff")) {
            int height = staff.getInt("staff_height");
            if (((staff.getString("staff_name") + " " + staff.getString("staff_store_name")).toLowerCase().contains(keyword)
                    || keyword.equals(staff.getString("area")))
                    && (!call.param("gender").matches("[12]") || call.param("gender").equals(staff.getString("staff_gender")))
                    && (call.param("sort").isEmpty() || call.param("sort").equals(staff.getString("staff_store")))
                    && height >= ShopCatalog.number(call, "date_to", 0) && height <= ShopCatalog.number(call, "date_from", 999)) {
                JSONArray coordinates = new JSONArray();
                for (JSONObject coordinate : ShopCatalog.all(server, "coordinates.json", "coordinates")) {
                    if (coordinate.getString("staff").equals(staff.getString("staff"))) {
                        coordinates.put(new JSONObject().put("coordinate", coordinate.get("coordinate"))
                                .put("coordinate_image", coordinate.getJSONArray("images").get(0)));
                    }
                }
                found.add(new JSONObject(staff.toString()).put("staff_coordinate", coordinates));
            }
            stores.put(staff.getString("staff_store"), new JSONObject().put("store", staff.getString("staff_store"))
                    .put("store_name", staff.getString("staff_store_name")).put("area", staff.getString("area"))
                    .put("area_name", staff.getString("area_name")));
        }
        JSONArray storeList = new JSONArray();
        for (Iterator<String> it = stores.keys(); it.hasNext(); ) {
            storeList.put(stores.get(it.next()));
        }
        return Reply.json(new JSONObject().put("status", "true").put("count", String.valueOf(found.size()))
                .put("staff_list", new JSONArray(ShopCatalog.page(call, found))).put("store_search_list", storeList));
    }
}
