package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where the member is: the CRM's location calls and the sensing API gateway.
 * <ul>
 * <li>master/ "search_nearby_shop" (c_shop_latitude, c_shop_longitude, limit): the shops of
 * crm.json within nearby_km of the point, nearest first, at most limit of them, as records of
 * c_shop_code, c_shop_name and c_v_shop_distance (metres); none near gives no record.</li>
 * <li>user/ "notice_approaching_shop" (c_shop_code): the member came near the shop (a geofence
 * entered); kept per member with the time, at most once per shop and day (c_v_notice_sent 1 for
 * the first of the day, 0 after); 404 for a shop crm.json does not have.</li>
 * <li>api-gateway.example, POST with the ID token of the Cognito stand-in as Authorization (401
 * when it is missing, wrongly signed or expired): /prod/App-03 {"user_id"} gives the sensing
 * settings {"prm":{hanger|mirror|fitting|entrance|hanger2:{threshold, active_range,
 * minimum_range, density}}} on one line; /prod/App-01 {"info":[{user_id, beacon_uuid,
 * beacon_major, beacon_minor, begin_time, end_time}]} keeps the visits under "uploads" (400 when
 * info is missing or empty, or an item lacks a field).</li>
 * </ul>
 * Data: stubs/data/location.json (nearby_km, the sensing settings; the notices and uploads are
 * kept beside them). The path names are the code's; the column c_v_shop_distance, the reply
 * column c_v_notice_sent and the once-a-day rule are chosen here.
 */
final class LocationServer {

    static final String GATEWAY = "api-gateway.example";
    /** The key the Cognito stand-in signs its ID tokens with (CognitoUserPool.DEFAULT_TOKEN_KEY). */
    static final String TOKEN_KEY = System.getProperty("cognito.standin.key", "local-cognito-stand-in");

    private LocationServer() {
    }

    static void register(LocalServer server) {
        CrmApi.MASTER.put("search_nearby_shop", (crm, call) -> nearby(crm, server.data("location.json"), call));
        CrmApi.USER.put("notice_approaching_shop", CrmApi.memberWork((crm, call, member) ->
                approaching(crm, server.data("location.json"), call, member)));
        server.route(GATEWAY, "/prod/App-03", call -> signedIn(call) ? Reply.json(
                new JSONObject().put("prm", server.data("location.json").getJSONObject("sensing_settings"))) : Reply.status(401));
        server.route(GATEWAY, "/prod/App-01", call -> signedIn(call) ? upload(server.data("location.json"), call) : Reply.status(401));
    }

    static Reply nearby(JSONObject crm, JSONObject data, Call call) throws Exception {
        double lat = Double.parseDouble(call.param("c_shop_latitude"));
        double lng = Double.parseDouble(call.param("c_shop_longitude"));
        int limit = call.param("limit").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(call.param("limit"));
        List<JSONObject> near = new ArrayList<>();
        JSONArray shops = crm.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            if (shop.optString("c_shop_latitude").isEmpty() || shop.optString("c_shop_longitude").isEmpty()) {
                continue;
            }
            long metres = Math.round(distance(lat, lng, shop.getDouble("c_shop_latitude"), shop.getDouble("c_shop_longitude")));
            if (metres <= data.getDouble("nearby_km") * 1000) {
                near.add(new JSONObject().put("c_shop_code", shop.getString("c_shop_code"))
                        .put("c_shop_name", shop.getString("c_shop_name")).put("c_v_shop_distance", metres));
            }
        }
        near.sort((a, b) -> Long.compare(a.optLong("c_v_shop_distance"), b.optLong("c_v_shop_distance")));
        StringBuilder records = new StringBuilder();
        for (JSONObject shop : near.subList(0, Math.min(limit, near.size()))) {
            records.append(CrmApi.record(shop, List.of("c_shop_code", "c_shop_name", "c_v_shop_distance")));
        }
        return CrmApi.result(call, 200, "OK", records.toString());
    }

    /** The great-circle distance in metres (a sphere of the earth's mean radius). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static Reply approaching(JSONObject crm, JSONObject data, Call call, JSONObject member) throws Exception {
        String code = call.param("c_shop_code");
        JSONArray shops = crm.getJSONArray("shops");
        JSONObject shop = null;
        for (int i = 0; i < shops.length() && shop == null; i++) {
            shop = shops.getJSONObject(i).getString("c_shop_code").equals(code) ? shops.getJSONObject(i) : null;
        }
        if (shop == null) {
            return CrmApi.result(call, 404, "unknown shop " + code, "");
        }
        String now = new SimpleDateFormat(CrmStamps.TIME).format(new Date());
        JSONObject notices = CrmApi.kept(data, "notices");
        JSONArray mine = notices.optJSONArray(member.getString("c_loginId"));
        boolean first = true;
        for (int i = 0; mine != null && i < mine.length(); i++) {
            JSONObject earlier = mine.getJSONObject(i);
            first &= !(earlier.getString("shop").equals(code) && earlier.getString("time").startsWith(now.substring(0, 10)));
        }
        notices.put(member.getString("c_loginId"), (mine == null ? new JSONArray() : mine)
                .put(new JSONObject().put("shop", code).put("time", now).put("sent", first)));
        JSONObject row = new JSONObject().put("c_shop_code", code).put("c_shop_name", shop.getString("c_shop_name"))
                .put("c_v_notice_sent", first ? "1" : "0");
        return CrmApi.result(call, 200, "OK", CrmApi.record(row, List.of("c_shop_code", "c_shop_name", "c_v_notice_sent")));
    }

    static Reply upload(JSONObject data, Call call) throws Exception {
        JSONArray info = new JSONObject(call.body).optJSONArray("info");
        if (info == null || info.length() == 0) {
            return Reply.status(400);
        }
        for (int i = 0; i < info.length(); i++) {
            for (String key : new String[]{"user_id", "beacon_uuid", "beacon_major", "beacon_minor", "begin_time", "end_time"}) {
                if (!info.getJSONObject(i).has(key)) {
                    return Reply.status(400);
                }
            }
        }
        JSONArray uploads = data.optJSONArray("uploads");
        if (uploads == null) {
            data.put("uploads", uploads = new JSONArray());
        }
        for (int i = 0; i < info.length(); i++) {
            uploads.put(info.getJSONObject(i));
        }
        return Reply.json(new JSONObject().put("result", "OK").put("count", info.length()));
    }

    /** Whether the Authorization header holds an ID token the Cognito stand-in signed that has not expired. */
    static boolean signedIn(Call call) throws Exception {
        String token = call.headers.getFirst("Authorization");
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(TOKEN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
            return false;
        }
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        return claims.optString("token_use").equals("id") && claims.optLong("exp") > System.currentTimeMillis() / 1000L;
    }
}
