package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The CRM member API (/webapi/oauth/, user/ and master/ on the CRM hosts): url-encoded form POSTs
 * named by api_id, answered in XML, but for the client token (JSON). Every call but the token
 * carries an access_token that the token call gave out and that has not expired, else 403. Its
 * data is stubs/data/crm.json: the registered client ids, how long a token lasts, the members
 * (their columns as the app's parsers read them, the password as its salted SHA-256) and the shops;
 * the tokens given out and the devices' push tokens are kept beside them.
 */
final class CrmApi {

    static final String HOSTS = "crm-api.example crm-api.shop.example crm-api.retailer.example crm-api.members.example";

    /** The expiry format the app compares as text (CommonUtils.isExpired). */
    static final String EXPIRES = "yyyy/MM/dd HH:mm:ss";

    private CrmApi() {
    }

    static void register(LocalServer server) {
        server.route(HOSTS, "/webapi/oauth/", call -> token(server, call));
        server.route(HOSTS, "/webapi/user/", call -> dispatch(server, USER, call));
        server.route(HOSTS, "/webapi/master/", call -> dispatch(server, MASTER, call));
    }

    /** A client token for a registered client_id: JSON {result_code, result_message, access_token, expires}. */
    static Reply token(LocalServer server, Call call) throws Exception {
        JSONObject crm = server.data("crm.json");
        JSONObject reply = new JSONObject();
        if (!crm.getJSONObject("clients").has(call.param("client_id"))) {
            reply.put("result_code", "401");
            reply.put("result_message", "unknown client_id");
            return Reply.json(reply);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + crm.getLong("token_minutes") * 60000L;
        kept(crm, "tokens").put(token, expiry);
        reply.put("result_code", "200");
        reply.put("result_message", "OK");
        reply.put("access_token", token);
        reply.put("expires", new SimpleDateFormat(EXPIRES).format(new Date(expiry)));
        return Reply.json(reply);
    }

    /** The work of one api_id on the CRM data. */
    interface Work {
        Reply answer(JSONObject crm, Call call) throws Exception;
    }

    /** The api_ids of user/ and master/ (the classes beside this one add theirs). */
    static final Map<String, Work> USER = new ConcurrentHashMap<>();
    static final Map<String, Work> MASTER = new ConcurrentHashMap<>();

    static {
        USER.put("login", CrmApi::login);
        USER.put("register_device_token", (crm, call) -> {
            // the device's push token, kept per member (the login id the app sends, "" before a login)
            kept(crm, "devices").put(call.param("c_loginId"), new JSONObject()
                    .put("token", call.param("c_device_token")).put("os", call.param("c_device_os")));
            return result(call, 200, "OK", "");
        });
        USER.put("search_member", memberWork((crm, call, member) ->
                result(call, 200, "OK", record(member, fields(call).keySet()))));
        USER.put("update", memberWork((crm, call, member) -> {
            // the columns and values of the request's record replace the member's
            for (Map.Entry<String, String> field : fields(call).entrySet()) {
                member.put(field.getKey(), field.getValue());
            }
            return result(call, 200, "OK", "");
        }));
        MASTER.put("search_shop", (crm, call) -> {
            StringBuilder records = new StringBuilder();
            JSONArray shops = crm.getJSONArray("shops");
            for (int i = 0; i < shops.length(); i++) {
                records.append(record(shops.getJSONObject(i), fields(call).keySet()));
            }
            return result(call, 200, "OK", records.toString());
        });
    }

    /** The work of a member call: on the member the request's c_loginId names (404 when none). */
    interface MemberWork {
        Reply answer(JSONObject crm, Call call, JSONObject member) throws Exception;
    }

    static Work memberWork(MemberWork work) {
        return (crm, call) -> {
            JSONObject member = member(crm, call.param("c_loginId"));
            return member == null ? result(call, 404, "unknown member", "") : work.answer(crm, call, member);
        };
    }

    /** A call of user/ or master/: with a valid access_token (else 403), the work of its api_id. */
    static Reply dispatch(LocalServer server, Map<String, Work> works, Call call) throws Exception {
        JSONObject crm = server.data("crm.json");
        if (!validToken(crm, call.param("access_token"))) {
            return Reply.status(403);
        }
        Work work = works.get(call.param("api_id"));
        return work == null ? result(call, 400, "unknown api_id " + call.param("api_id"), "") : work.answer(crm, call);
    }

    /**
     * Logs a member in by login id (the member number) or e-mail. The password comes as the app
     * hashes it (NetUtilKt.hashPassword) or, when the app's setting turns hashing off, in plain text;
     * either must match the member's stored hash, else 501. Replies with the member's c_loginId.
     */
    static Reply login(JSONObject crm, Call call) throws Exception {
        JSONObject member = member(crm, call.param("c_loginId"));
        String password = call.param("c_loginPassword");
        if (member == null || !passwordMatches(member, password)) {
            return Reply.status(501);
        }
        return result(call, 200, "OK", "<record><c_loginId>" + escape(member.getString("c_loginId")) + "</c_loginId></record>");
    }

    /** Whether the password (as the app hashes it, or plain) is the member's. */
    static boolean passwordMatches(JSONObject member, String password) throws Exception {
        String kept = member.getString("c_loginPassword");
        return !password.isEmpty() && (password.equals(kept) || hash(password).equals(kept));
    }

    /** The member whose login id or e-mail this is, or null. */
    static JSONObject member(JSONObject crm, String id) throws Exception {
        JSONArray members = crm.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (!id.isEmpty() && (id.equals(member.getString("c_loginId")) || id.equalsIgnoreCase(member.optString("c_email")))) {
                return member;
            }
        }
        return null;
    }

    /** The lowercase hex SHA-256 of the app's salt and the password, as the members' passwords are kept. */
    static String hash(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("YOUR_PASSWORD_SALT" + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The columns (and values, where given) of the request's xml record, in order. */
    static Map<String, String> fields(Call call) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(call.param("xml"));
        while (m.find()) {
            fields.put(m.group(1), m.group(2) == null ? "" : unescape(m.group(2)));
        }
        return fields;
    }

    private static final Pattern FIELD = Pattern.compile(
            "<field>\\s*<column>(.*?)</column>\\s*(?:<value>(.*?)</value>\\s*)?</field>", Pattern.DOTALL);

    /** One record of the columns asked for, from a data record ("" for a column it lacks). */
    static String record(JSONObject data, Iterable<String> columns) {
        StringBuilder sb = new StringBuilder("<record>");
        for (String column : columns) {
            sb.append("<field><column>").append(escape(column)).append("</column><value>")
                    .append(escape(data.optString(column))).append("</value></field>");
        }
        return sb.append("</record>").toString();
    }

    static boolean validToken(JSONObject crm, String token) throws Exception {
        return kept(crm, "tokens").optLong(token, 0) > System.currentTimeMillis();
    }

    /** What the calls keep under a name beside the data (made empty on first use). */
    static JSONObject kept(JSONObject crm, String name) throws Exception {
        JSONObject kept = crm.optJSONObject(name);
        if (kept == null) {
            kept = new JSONObject();
            crm.put(name, kept);
        }
        return kept;
    }

    /** The XML reply: the result header, then the records (each "<record><field>...</field></record>"). */
    static Reply result(Call call, int code, String message, String records) {
        return Reply.xml("<result><result_code>" + code + "</result_code><client_transaction_id>"
                + escape(call.param("client_transaction_id")) + "</client_transaction_id><server_transaction_id>"
                + UUID.randomUUID() + "</server_transaction_id><result_message>" + escape(message)
                + "</result_message><records>" + records + "</records></result>");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
