package localserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Base64;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store-traffic analytics (store-analytics.example and tenant.api.example): JSON POSTs with
 * Basic authentication (the credentials of the data, else 401). Its data is
 * stubs/data/store_analytics.json: the locations (stores and their sensors) with the store's
 * shop code, opening hours, occupancy limit and visitors per hour on a weekday (a weekend day
 * has weekend_factor times as many).
 * <ul>
 * <li>/v2/location: the locations of the types the request's where.and[].location_types name,
 * {"nodes": [[{uuid, location_type, name, store_id (when extra_fields asks store.store_id)}]]}.</li>
 * <li>/v1/storehours: per store uuid and day from start_date to end_date, the opening and closing
 * time, {"result": {uuid: {"yyyy-MM-ddT00:00:00Z": {open, close}}}}.</li>
 * <li>/v2/datamine: the metric (occupancy_limit or total_occupancy) of the first location, per day
 * of date_ranges[0] (from add_days relative to today, to now, in time_zone), within the store's
 * hours: {"ok": true, "metrics": [{"metric", "data": [{value, group: {from: {year, month, day}},
 * next_level (by hour, when group_bys has time): [{value, group: {start, finish}}]}]}]}. Today
 * counts the hours begun so far. An unknown location is {"ok": false}.</li>
 * </ul>
 */
final class StoreAnalytics {

    static final String HOSTS = "store-analytics.example tenant.api.example";

    private StoreAnalytics() {
    }

    static void register(LocalServer server) {
        server.route(HOSTS, "/v2/location", call -> authorized(server, call, StoreAnalytics::locations));
        server.route(HOSTS, "/v1/storehours", call -> authorized(server, call, StoreAnalytics::storeHours));
        server.route(HOSTS, "/v2/datamine", call -> authorized(server, call, StoreAnalytics::dataMine));
    }

    interface Work {
        JSONObject answer(JSONArray locations, JSONObject request) throws Exception;
    }

    static Reply authorized(LocalServer server, Call call, Work work) throws Exception {
        JSONObject data = server.data("store_analytics.json");
        String basic = "Basic " + Base64.getEncoder().encodeToString(data.getString("credentials").getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(call.headers.getFirst("Authorization"))) {
            return Reply.status(401);
        }
        return Reply.json(work.answer(data.getJSONArray("locations"), new JSONObject(call.body)));
    }

    static JSONObject locations(JSONArray locations, JSONObject request) throws Exception {
        JSONArray types = new JSONArray();
        JSONArray and = request.optJSONObject("where") == null ? new JSONArray() : request.getJSONObject("where").optJSONArray("and");
        for (int i = 0; and != null && i < and.length(); i++) {
            JSONArray t = and.getJSONObject(i).optJSONArray("location_types");
            for (int j = 0; t != null && j < t.length(); j++) {
                types.put(t.getString(j));
            }
        }
        boolean storeId = request.optJSONArray("extra_fields") != null && request.getJSONArray("extra_fields").toString().contains("\"store.store_id\"");
        JSONArray nodes = new JSONArray();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject l = locations.getJSONObject(i);
            if (types.length() == 0 || types.toString().contains("\"" + l.getString("location_type") + "\"")) {
                JSONObject node = new JSONObject().put("uuid", l.getString("uuid")).put("location_type", l.getString("location_type"))
                        .put("name", l.getString("name"));
                nodes.put(storeId ? node.put("store_id", l.getString("store_id")) : node);
            }
        }
        return new JSONObject().put("nodes", new JSONArray().put(nodes));
    }

    static JSONObject storeHours(JSONArray locations, JSONObject request) throws Exception {
        JSONObject result = new JSONObject();
        JSONArray stores = request.getJSONArray("stores");
        LocalDate start = LocalDate.parse(request.getString("start_date").substring(0, 10));
        LocalDate end = LocalDate.parse(request.getString("end_date").substring(0, 10));
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = location(locations, stores.getString(i));
            if (store == null || !store.has("open")) {
                continue;
            }
            JSONObject days = new JSONObject();
            for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
                days.put(d + "T00:00:00Z", new JSONObject().put("open", d + "T" + store.getString("open") + ":00+09:00")
                        .put("close", d + "T" + store.getString("close") + ":00+09:00"));
            }
            result.put(store.getString("uuid"), days);
        }
        return new JSONObject().put("result", result);
    }

    static JSONObject dataMine(JSONArray locations, JSONObject request) throws Exception {
        JSONObject store = location(locations, request.getJSONArray("locations").optString(0));
        if (store == null || !store.has("visitors_by_hour")) {
            return new JSONObject().put("ok", false);
        }
        String metric = request.getJSONArray("metrics").getString(0);
        boolean byHour = request.optJSONArray("group_bys") != null && request.getJSONArray("group_bys").toString().contains("\"time\"");
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(request.optString("time_zone", "Asia/Tokyo")));
        int addDays = request.getJSONArray("date_ranges").getJSONObject(0).getJSONObject("from").getJSONObject("relative").getInt("add_days");
        LocalTime open = LocalTime.parse(store.getString("open"));
        LocalTime close = LocalTime.parse(store.getString("close"));
        JSONArray data = new JSONArray();
        for (LocalDate d = now.toLocalDate().plusDays(addDays); !d.isAfter(now.toLocalDate()); d = d.plusDays(1)) {
            double factor = d.getDayOfWeek().getValue() >= 6 ? store.getDouble("weekend_factor") : 1.0;
            JSONArray hours = new JSONArray();
            int total = 0;
            for (LocalTime h = open; h.isBefore(close) && !(d.equals(now.toLocalDate()) && h.isAfter(now.toLocalTime())); h = h.plusHours(1)) {
                int visitors = (int) Math.round(store.getJSONObject("visitors_by_hour").optInt(String.valueOf(h.getHour())) * factor);
                total += visitors;
                hours.put(new JSONObject().put("value", visitors).put("group", new JSONObject().put("start", h.toString())
                        .put("finish", h.plusHours(1).toString())));
            }
            JSONObject group = new JSONObject().put("from", new JSONObject().put("year", d.getYear())
                    .put("month", d.getMonthValue()).put("day", d.getDayOfMonth()));
            JSONObject day = new JSONObject().put("group", group)
                    .put("value", metric.equals("occupancy_limit") ? store.getInt("occupancy_limit") : total);
            data.put(byHour ? day.put("next_level", hours) : day);
        }
        return new JSONObject().put("ok", true).put("metrics", new JSONArray().put(new JSONObject().put("metric", metric).put("data", data)));
    }

    /** The location of that uuid, or null. */
    static JSONObject location(JSONArray locations, String uuid) throws Exception {
        for (int i = 0; i < locations.length(); i++) {
            if (locations.getJSONObject(i).getString("uuid").equals(uuid)) {
                return locations.getJSONObject(i);
            }
        }
        return null;
    }
}
