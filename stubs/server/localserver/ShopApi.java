package localserver;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONObject;

/**
 * The shop API (/services/api/ on the store hosts): JSON over GET, no authentication. Its data is
 * stubs/data/shop.json.
 */
final class ShopApi {

    static final String HOSTS = "store.example store.shop.example store.retailer.example store.fashion.example"
            + " store.examplestore.example store.brand.example store.fashion-store.example shop.example www.shop.example"
            + " staging.example";

    private ShopApi() {
    }

    static void register(LocalServer server) {
        server.route(HOSTS, "/services/api/app_applicationdata.aspx", call -> applicationData(server, call));
    }

    /**
     * The application data of an OS (query os, lang): the current version and the update URL,
     * which with a version not newer than the app's means maintenance (see StartupActivity).
     */
    static Reply applicationData(LocalServer server, Call call) throws Exception {
        JSONObject apps = server.data("shop.json").getJSONObject("application_data");
        JSONObject app = apps.optJSONObject(call.param("os"));
        if (app == null) {
            return Reply.status(404);
        }
        JSONObject reply = new JSONObject();
        reply.put("version", app.getString("version"));
        reply.put("update_url", app.optString("update_url"));
        return Reply.json(reply);
    }
}
