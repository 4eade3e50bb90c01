package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My Page's calls of the CRM member API (user/ and master/), each on the member the request's
 * c_loginId names, with their data in stubs/data/mypage.json (points, check-ins, notices and
 * postal codes; the members themselves are in crm.json). The api_ids and columns are the ones the
 * app's requests send:
 * <ul>
 * <li>search_current_point: one record per point type of the member, in the columns asked for.</li>
 * <li>search_history_date: one record per day with check-ins, c_history_date as yyyyMMdd, the
 * order left to the app; search_check_in_history (c_from_date, c_to_date, both yyyyMMdd and
 * inclusive): the check-ins of those days, newest first, as one record whose columns repeat per
 * check-in as "N.column" (N from 1), as the app's CheckInXmlParser reads them.</li>
 * <li>search_notice: the notices meant for the member, with c_v_notice_read "1" or "0"; with a
 * c_notice_id, that notice's columns asked for (c_notice_body), 404 when it is not the member's.
 * read_notice (c_notice_id, or "all"): marks it read; kept per member beside the data.</li>
 * <li>search_email (c_email): one record whose value is how many members have that e-mail.</li>
 * <li>search_address (master/, c_zip0Code, seven digits): the prefecture code, city and street
 * of the postal code, no record when the code is unknown, 400 when it is not seven digits.</li>
 * <li>register_self_photo (c_self_photo_uri, c_self_photo_upload_dtime): the member's photo
 * key; delete_self_photo (c_self_photo_uri): removes it when it is the member's (404 if not).</li>
 * </ul>
 */
final class CrmMyPage {

    private CrmMyPage() {
    }

    static void register(LocalServer server) {
        CrmApi.USER.put("search_current_point", CrmApi.memberWork((crm, call, member) ->
                records(call, mine(server, "points", member), CrmApi.fields(call).keySet())));
        CrmApi.USER.put("search_history_date", CrmApi.memberWork((crm, call, member) -> {
            Set<String> days = new TreeSet<>();
            for (JSONObject checkIn : mine(server, "check_ins", member)) {
                days.add(day(checkIn));
            }
            StringBuilder records = new StringBuilder();
            for (String day : days) {
                records.append("<record><field><column>c_history_date</column><value>").append(day).append("</value></field></record>");
            }
            return CrmApi.result(call, 200, "OK", records.toString());
        }));
        CrmApi.USER.put("search_check_in_history", CrmApi.memberWork((crm, call, member) -> {
            String from = call.param("c_from_date");
            String to = call.param("c_to_date");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject checkIn : mine(server, "check_ins", member)) {
                if (day(checkIn).compareTo(from) >= 0 && day(checkIn).compareTo(to) <= 0) {
                    found.add(checkIn);
                }
            }
            found.sort((a, b) -> b.optString("c_check_in_regist_dtime").compareTo(a.optString("c_check_in_regist_dtime")));
            StringBuilder fields = new StringBuilder();
            for (int i = 0; i < found.size(); i++) {
                for (String column : CrmApi.fields(call).keySet()) {
                    fields.append("<field><column>").append(i + 1).append('.').append(column).append("</column><value>")
                            .append(CrmApi.escape(found.get(i).optString(column))).append("</value></field>");
                }
            }
            return CrmApi.result(call, 200, "OK", found.isEmpty() ? "" : "<record>" + fields + "</record>");
        }));
        CrmApi.USER.put("search_notice", CrmApi.memberWork((crm, call, member) -> notices(server, call, member)));
        CrmApi.USER.put("read_notice", CrmApi.memberWork((crm, call, member) -> {
            JSONArray read = read(server, member);
            String id = call.param("c_notice_id");
            for (JSONObject notice : notices(server, member)) {
                if (id.equals("all") || id.equals(notice.getString("c_notice_id"))) {
                    if (!contains(read, notice.getString("c_notice_id"))) {
                        read.put(notice.getString("c_notice_id"));
                    }
                    if (!id.equals("all")) {
                        return CrmApi.result(call, 200, "OK", "");
                    }
                }
            }
            return id.equals("all") ? CrmApi.result(call, 200, "OK", "") : CrmApi.result(call, 404, "no such notice", "");
        }));
        CrmApi.USER.put("search_email", (crm, call) -> {
            int count = 0;
            JSONArray members = crm.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).optString("c_email").equalsIgnoreCase(call.param("c_email"))) {
                    count++;
                }
            }
            return CrmApi.result(call, 200, "OK", "<record><field><column>count</column><value>" + count + "</value></field></record>");
        });
        CrmApi.MASTER.put("search_address", (crm, call) -> {
            String zip = call.param("c_zip0Code");
            if (!zip.matches("\\d{7}")) {
                return CrmApi.result(call, 400, "c_zip0Code must be seven digits", "");
            }
            JSONObject address = server.data("mypage.json").getJSONObject("addresses").optJSONObject(zip);
            return CrmApi.result(call, 200, "OK", address == null ? "" : CrmApi.record(address, CrmApi.fields(call).keySet()));
        });
        CrmApi.USER.put("register_self_photo", CrmApi.memberWork((crm, call, member) -> {
            String key = CrmApi.fields(call).getOrDefault("c_self_photo_uri", "");
            if (key.isEmpty()) {
                return CrmApi.result(call, 400, "c_self_photo_uri is empty", "");
            }
            member.put("c_self_photo_uri", key);
            member.put("c_self_photo_upload_dtime", CrmApi.fields(call).getOrDefault("c_self_photo_upload_dtime", ""));
            return CrmApi.result(call, 200, "OK", "");
        }));
        CrmApi.USER.put("delete_self_photo", CrmApi.memberWork((crm, call, member) -> {
            String key = CrmApi.fields(call).getOrDefault("c_self_photo_uri", "");
            if (key.isEmpty() || !key.equals(member.optString("c_self_photo_uri"))) {
                return CrmApi.result(call, 404, "not the member's photo", "");
            }
            member.put("c_self_photo_uri", "");
            return CrmApi.result(call, 200, "OK", "");
        }));
    }

    /** The list of a table of mypage.json kept under the member's login id (empty when none). */
    static List<JSONObject> mine(LocalServer server, String table, JSONObject member) throws Exception {
        JSONArray rows = server.data("mypage.json").getJSONObject(table).optJSONArray(member.getString("c_loginId"));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return list;
    }

    static Reply records(Call call, List<JSONObject> rows, Iterable<String> columns) {
        StringBuilder records = new StringBuilder();
        for (JSONObject row : rows) {
            records.append(CrmApi.record(row, columns));
        }
        return CrmApi.result(call, 200, "OK", records.toString());
    }

    /** The day of a check-in as yyyyMMdd (its time is yyyy/MM/dd HH:mm:ss). */
    static String day(JSONObject checkIn) {
        return checkIn.optString("c_check_in_regist_dtime").replace("/", "").substring(0, 8);
    }

    /** The notice list, or with c_notice_id the columns asked for of that notice. */
    static Reply notices(LocalServer server, Call call, JSONObject member) throws Exception {
        JSONArray read = read(server, member);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject notice : notices(server, member)) {
            String id = notice.getString("c_notice_id");
            if (call.param("c_notice_id").isEmpty() || call.param("c_notice_id").equals(id)) {
                rows.add(new JSONObject(notice.toString()).put("c_v_notice_read", contains(read, id) ? "1" : "0"));
            }
        }
        if (!call.param("c_notice_id").isEmpty() && rows.isEmpty()) {
            return CrmApi.result(call, 404, "no such notice", "");
        }
        return records(call, rows, CrmApi.fields(call).keySet());
    }

    /** The notices meant for the member. */
    static List<JSONObject> notices(LocalServer server, JSONObject member) throws Exception {
        JSONArray all = server.data("mypage.json").getJSONArray("notices");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (contains(all.getJSONObject(i).getJSONArray("members"), member.getString("c_loginId"))) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    /** The ids of the notices the member has read (kept beside the data). */
    static JSONArray read(LocalServer server, JSONObject member) throws Exception {
        JSONObject read = CrmApi.kept(server.data("mypage.json"), "read");
        if (!read.has(member.getString("c_loginId"))) {
            read.put(member.getString("c_loginId"), new JSONArray());
        }
        return read.getJSONArray(member.getString("c_loginId"));
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
