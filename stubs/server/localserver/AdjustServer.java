package localserver;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Adjust's server (app.adjust.com), which the served Adjust SDK sends its packages to,
 * with the app tokens it knows in stubs/data/adjust.json: each package (/session, /event,
 * /sdk_click, /sdk_info ... POSTed as a form; GET /attribution) of a known app_token is kept under
 * "received" there, an event with its event_token and callback and partner parameters, and
 * answered as Adjust answers, with the device's adid (from its android_uuid or gps_adid) and, for
 * /attribution, the organic attribution; an unknown app token gets 400.
 */
final class AdjustServer {

    private AdjustServer() {
    }

    static void register(LocalServer server) {
        server.route("app.adjust.com", "/*", call -> answer(server.data("adjust.json"), call));
    }

    static Reply answer(JSONObject adjust, Call call) throws Exception {
        String adid = Integer.toHexString((call.param("gps_adid") + call.param("android_uuid")).hashCode());
        if (!ShopCatalog.strings(adjust.getJSONArray("app_tokens")).contains(call.param("app_token"))) {
            return new Reply(400, "application/json", new JSONObject().put("error", "App token not found").toString());
        }
        JSONObject kept = new JSONObject().put("path", call.path).put("adid", adid);
        for (String name : new String[]{"event_token", "callback_params", "partner_params", "created_at"}) {
            if (call.params.containsKey(name)) {
                kept.put(name, call.param(name));
            }
        }
        JSONArray received = adjust.optJSONArray("received");
        if (received == null) {
            adjust.put("received", received = new JSONArray());
        }
        received.put(kept);
        JSONObject reply = new JSONObject().put("adid", adid).put("timestamp", call.param("created_at"))
                .put("message", call.path.substring(1) + " tracked");
        if (call.path.equals("/attribution")) {
            reply.put("attribution", new JSONObject().put("tracker_token", "organic").put("tracker_name", "Organic")
                    .put("network", "Organic"));
        }
        return Reply.json(reply);
    }
}
