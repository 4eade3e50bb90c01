package localserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ABF beacon server (www.server.example, the SDK's AbfUtils host): JSON, every path under a
 * group, which for the app is the member number (startMonitoringWithProviderId). Its data is
 * stubs/data/abf.json: the beacon UUIDs to monitor, the push and geofence lists (the campaign and
 * contents of each location under "locations", by itemId), and the beacons of the stores with their
 * group name (the shop code before "_", which the app's check-in sends to the CRM), campaign and
 * contents. A group's session is made by POST /{g}/pseudo (an access
 * key and a token) and renewed by /{g}/pseudo/token with that key; every other call needs the
 * group's token, unexpired, as Authorization (else 401 serverE.invalidAccessToken). A beacon the
 * data does not know is 404 NotFoundBeacon. What the SDK reports (beacon logs of /users/list,
 * actions of /users/action, battery states of /beacon_manage/notify) is kept per group.
 */
final class AbfServer {

    static final String HOSTS = "www.server.example staging.server.example";

    private AbfServer() {
    }

    static void register(LocalServer server) {
        server.route(HOSTS, "/*", call -> answer(server.data("abf.json"), call));
    }

    static Reply answer(JSONObject abf, Call call) throws Exception {
        String[] path = call.path.split("/", 3);
        if (path.length < 3) {
            return error(404, "serverE.notFound");
        }
        String group = path[1];
        String what = "/" + path[2];
        JSONObject body = call.body.isEmpty() || !call.body.startsWith("{") ? new JSONObject() : new JSONObject(call.body);
        JSONObject sessions = CrmApi.kept(abf, "sessions");
        if (what.equals("/pseudo")) {
            JSONObject session = new JSONObject().put("accessKey", UUID.randomUUID().toString());
            sessions.put(group, session);
            return Reply.json(token(abf, session).put("accessKey", session.getString("accessKey")));
        }
        JSONObject session = sessions.optJSONObject(group);
        if (what.equals("/pseudo/token")) {
            if (session == null || !session.getString("accessKey").equals(body.optString("accessKey"))) {
                return error(404, "serverE.account.notFoundAccount");
            }
            return Reply.json(token(abf, session));
        }
        if (session == null || !session.optString("accessToken").equals(call.headers.getFirst("Authorization"))
                || session.optLong("expires") < System.currentTimeMillis()) {
            return error(401, "serverE.invalidAccessToken");
        }
        switch (what) {
            case "/logout":
                session.remove("accessToken");
                return Reply.json(new JSONObject());
            case "/beacon/monitor_uuid":
                return Reply.json(abf.getJSONArray("monitor_uuid"));
            case "/campaign/monitor_push":
                return Reply.json(abf.getJSONArray("monitor_push"));
            case "/campaign/monitor_geo_contents":
                return Reply.json(abf.getJSONArray("monitor_geo_contents"));
            case "/campaign":
            case "/campaign/pushcontents":
                // a location (type gps, by itemId) is asked the other way round: its campaign
                // by /campaign/pushcontents, its contents by /campaign
                boolean gps = "gps".equals(body.optString("type"));
                JSONObject beacon = gps ? location(abf, body) : beacon(abf, body);
                if (beacon == null) {
                    return error(404, gps ? "serverE.notFound" : "NotFoundBeacon");
                }
                return Reply.json(what.equals("/campaign") != gps ? campaigns(beacon, body) : contents(beacon, body));
            case "/users/list":
            case "/users/action":
            case "/beacon_manage/notify":
                // what the SDK reports, kept per group and kind
                JSONObject reports = CrmApi.kept(CrmApi.kept(abf, "reports"), group);
                JSONArray kept = reports.optJSONArray(what);
                reports.put(what, (kept == null ? new JSONArray() : kept).put(body));
                return Reply.json(new JSONObject());
            default:
                return error(404, "serverE.notFound");
        }
    }

    /** A new token for the session: {accessToken, expiresAt}. */
    static JSONObject token(JSONObject abf, JSONObject session) throws Exception {
        long expires = System.currentTimeMillis() + abf.getLong("token_minutes") * 60000L;
        session.put("accessToken", UUID.randomUUID().toString()).put("expires", expires);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("accessToken", session.getString("accessToken")).put("expiresAt", format.format(new Date(expires)));
    }

    /** The store beacon of the request's UUID, major and minor, or null. */
    static JSONObject beacon(JSONObject abf, JSONObject request) throws Exception {
        JSONArray beacons = abf.getJSONArray("beacons");
        for (int i = 0; i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            if (b.getString("UUID").equalsIgnoreCase(request.optString("UUID"))
                    && b.getInt("major") == request.optInt("major", -1) && b.getInt("minor") == request.optInt("minor", -1)) {
                return b;
            }
        }
        return null;
    }

    /** The campaign location of the request's itemId, or null. */
    static JSONObject location(JSONObject abf, JSONObject request) throws Exception {
        JSONArray locations = abf.getJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) {
            if (locations.getJSONObject(i).getString("itemId").equals(request.optString("itemId"))) {
                return locations.getJSONObject(i);
            }
        }
        return null;
    }

    /** The beacon's campaign: its push text (empty: no local notification) and its contents' modules. */
    static JSONObject campaigns(JSONObject beacon, JSONObject request) throws Exception {
        JSONArray contentsList = new JSONArray();
        JSONArray contents = beacon.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            JSONObject item = contents.getJSONObject(i);
            contentsList.put(new JSONObject().put("itemName", item.getString("itemName")).put("modules", item.getJSONArray("modules")));
        }
        JSONObject campaign = new JSONObject().put("campaignId", beacon.getString("campaignId"))
                .put("pushtextId", beacon.getString("pushtextId")).put("pushtext", beacon.getString("pushtext"))
                .put("contentsList", contentsList);
        return new JSONObject().put("requestId", request.optString("requestId")).put("data", new JSONArray().put(campaign));
    }

    /** The beacon's contents, with the beacon and its group name (a location's without). */
    static JSONObject contents(JSONObject beacon, JSONObject request) throws Exception {
        JSONArray data = new JSONArray();
        JSONArray contents = beacon.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            data.put(new JSONObject(contents.getJSONObject(i).toString()).put("campaignId", beacon.getString("campaignId")));
        }
        JSONObject reply = new JSONObject().put("requestId", request.optString("requestId")).put("data", data);
        if (beacon.has("UUID")) {
            reply.put("requestBeacon", new JSONObject().put("UUID", beacon.getString("UUID")).put("major", beacon.getInt("major"))
                    .put("minor", beacon.getInt("minor")).put("groupName", beacon.getString("groupName")));
        }
        return reply;
    }

    static Reply error(int status, String message) throws Exception {
        return new Reply(status, "application/json; charset=utf-8", new JSONObject().put("message", message).toString());
    }
}
