package localserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The CRM's check-in and stamp calls (user/ api_ids): "regist_check_in" (the app's AbfRequests,
 * for the beacon group a store beacon gave) and "search_stamp" (StampTask: the member's unused
 * stamps per stamp kind). Their data is stubs/data/checkin.json: per shop code what a check-in
 * there gives (stamps of a kind, points, the fair's name; no stamps means a check-in without
 * one), how long stamps stay valid, and per member the unused stamps by kind and the check-ins
 * made. A check-in answers c_check_in_result: 0 stamped, 1 already checked in at that shop
 * today, 2 a group that is no shop, 3 checked in without a stamp. A stamped check-in adds the
 * stamps and points to the member of crm.json as well (c_stamp, c_netPoint) and moves the expiry
 * of the stamps (c_stampExpireDtime) to stamp_valid_days from today.
 */
final class CrmStamps {

    static final String TIME = "yyyy/MM/dd HH:mm:ss";

    private CrmStamps() {
    }

    static void register(LocalServer server) {
        CrmApi.USER.put("regist_check_in", CrmApi.memberWork((crm, call, member) ->
                checkIn(server.data("checkin.json"), call, member)));
        CrmApi.USER.put("search_stamp", CrmApi.memberWork((crm, call, member) -> {
            // one record per stamp kind: the kind and its unused stamps
            StringBuilder records = new StringBuilder();
            JSONObject stamps = stamps(server.data("checkin.json"), member);
            for (Iterator<String> kinds = stamps.keys(); kinds.hasNext(); ) {
                String kind = kinds.next();
                JSONObject row = new JSONObject().put("c_check_in_stamp_kind", kind)
                        .put("c_check_in_unused_stamp", String.valueOf(stamps.getInt(kind)));
                records.append(CrmApi.record(row, CrmApi.fields(call).keySet()));
            }
            return CrmApi.result(call, 200, "OK", records.toString());
        }));
    }

    static LocalServer.Reply checkIn(JSONObject data, LocalServer.Call call, JSONObject member) throws Exception {
        String group = CrmApi.fields(call).getOrDefault("c_check_in_group", "");
        JSONObject shop = data.getJSONObject("shops").optJSONObject(group);
        String now = new SimpleDateFormat(TIME).format(new Date());
        JSONObject reply = new JSONObject().put("c_v_check_in_shop", group).put("c_check_in_regist_dtime", now)
                .put("c_check_in_add_stamp", "0").put("c_check_in_add_point", "0").put("c_check_in_fair", "")
                .put("c_check_in_stamp_kind", shop == null ? "" : shop.getString("stamp_kind"));
        JSONArray checkIns = CrmApi.kept(CrmApi.kept(data, "members"), member.getString("c_loginId")).optJSONArray("check_ins");
        if (shop == null) {
            return answer(call, reply.put("c_check_in_result", "2"));
        }
        for (int i = 0; checkIns != null && i < checkIns.length(); i++) {
            JSONObject earlier = checkIns.getJSONObject(i);
            if (earlier.getString("shop").equals(group) && earlier.getString("time").startsWith(now.substring(0, 10))) {
                return answer(call, reply.put("c_check_in_result", "1"));
            }
        }
        int stamp = shop.getInt("add_stamp");
        int point = shop.getInt("add_point");
        reply.put("c_check_in_result", stamp > 0 ? "0" : "3").put("c_check_in_add_stamp", String.valueOf(stamp))
                .put("c_check_in_add_point", String.valueOf(point)).put("c_check_in_fair", shop.getString("fair"));
        JSONObject stamps = stamps(data, member);
        String kind = shop.getString("stamp_kind");
        stamps.put(kind, stamps.optInt(kind) + stamp);
        int total = 0;
        for (Iterator<String> kinds = stamps.keys(); kinds.hasNext(); ) {
            total += stamps.getInt(kinds.next());
        }
        member.put("c_stamp", String.valueOf(total));
        member.put("c_netPoint", String.valueOf(Integer.parseInt(member.optString("c_netPoint", "0")) + point));
        if (stamp > 0) {
            long valid = data.getLong("stamp_valid_days") * 24 * 3600 * 1000L;
            member.put("c_stampExpireDtime", new SimpleDateFormat("yyyy/MM/dd 23:59:59").format(new Date(System.currentTimeMillis() + valid)));
        }
        CrmApi.kept(CrmApi.kept(data, "members"), member.getString("c_loginId")).put("check_ins",
                (checkIns == null ? new JSONArray() : checkIns).put(new JSONObject().put("shop", group).put("time", now)
                        .put("add_stamp", stamp).put("add_point", point).put("fair", shop.getString("fair"))));
        return answer(call, reply);
    }

    /** The member's unused stamps by kind (kept from the first use). */
    static JSONObject stamps(JSONObject data, JSONObject member) throws Exception {
        return CrmApi.kept(CrmApi.kept(CrmApi.kept(data, "members"), member.getString("c_loginId")), "stamps");
    }

    /** The check-in's record: all its columns. */
    static LocalServer.Reply answer(LocalServer.Call call, JSONObject reply) {
        Iterable<String> columns = reply::keys;
        return CrmApi.result(call, 200, "OK", CrmApi.record(reply, columns));
    }
}
