package localserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONObject;

/**
 * The CRM member API (/webapi/oauth/, user/ and master/ on the CRM hosts): url-encoded form POSTs
 * named by api_id, answered in XML, but for the client token (JSON). Every call but the token
 * carries an access_token that the token call gave out and that has not expired, else 403. Its
 * data is stubs/data/crm.json: the registered client ids and how long a token lasts; the tokens
 * given out and the devices' push tokens are kept beside them.
 */
final class CrmApi {

    static final String HOSTS = "crm-api.example crm-api.shop.example crm-api.retailer.example crm-api.members.example";

    /** The expiry format the app compares as text (CommonUtils.isExpired). */
    static final String EXPIRES = "yyyy/MM/dd HH:mm:ss";

    private CrmApi() {
    }

    static void register(LocalServer server) {
        server.route(HOSTS, "/webapi/oauth/", call -> token(server, call));
        server.route(HOSTS, "/webapi/user/", call -> user(server, call));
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

    /** The member calls of user/, by api_id. */
    static Reply user(LocalServer server, Call call) throws Exception {
        JSONObject crm = server.data("crm.json");
        if (!validToken(crm, call.param("access_token"))) {
            return Reply.status(403);
        }
        switch (call.param("api_id")) {
            case "register_device_token":
                // the device's push token, kept per member (the login id the app sends, "" before a login)
                kept(crm, "devices").put(call.param("c_loginId"), new JSONObject()
                        .put("token", call.param("c_device_token")).put("os", call.param("c_device_os")));
                return result(call, 200, "OK", "");
            default:
                return result(call, 400, "unknown api_id " + call.param("api_id"), "");
        }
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
}
