package localserver;

import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push SDK's server (evdenor.core, host push.evdenor.example from assets/evdenor_config.json),
 * data in stubs/data/push.json. UrlProvider's paths, /v2/{app_key}/{kind}/{account_id}, answer only
 * the app key and account of the data (404 otherwise) and keep what they are sent:
 * <ul>
 * <li>r (registration, form field payload: the device's JSON with dt the device token and di its id,
 * 400 without them): kept under devices by di;</li>
 * <li>d (unregistration, the same payload): the device is removed, 404 when unknown;</li>
 * <li>e (engagement, form field payload: JSON with ei the engagement id and m the kind, 400
 * without ei): added to engagements;</li>
 * <li>events (a JSON batch {global {client_id, sent_at}, events [{type, id, timestamp ...}]}, 400
 * when not one): each event added to events with the client id.</li>
 * </ul>
 * The in-app messages that a push's event action names (chosen here): GET /iam/{name}, the
 * message's HTML page from messages, 404 for another name.
 */
final class PushServer {

    static final String HOST = "push.evdenor.example";

    private PushServer() {
    }

    static void register(LocalServer server) {
        server.route(HOST, "/*", call -> answer(server.data("push.json"), call));
    }

    private static Reply answer(JSONObject push, Call call) throws Exception {
        String[] p = call.path.split("/");
        if (p.length == 3 && p[1].equals("iam")) {
            String page = push.getJSONObject("messages").optString(p[2], null);
            return page == null ? Reply.status(404) : new Reply(200, "text/html; charset=utf-8", page);
        }
        if (p.length != 5 || !p[1].equals("v2") || !p[2].equals(push.getString("app_key"))
                || !p[4].equals(push.getString("account_id")) || !call.method.equals("POST")) {
            return Reply.status(404);
        }
        synchronized (push) {
            try {
                switch (p[3]) {
                    case "r":
                    case "d":
                        return device(push.getJSONObject("devices"), new JSONObject(call.param("payload")), p[3].equals("r"));
                    case "e":
                        JSONObject engagement = new JSONObject(call.param("payload"));
                        if (engagement.optString("ei").isEmpty()) {
                            return Reply.status(400);
                        }
                        push.getJSONArray("engagements").put(engagement);
                        return Reply.json(new JSONObject().put("status", "ok"));
                    case "events":
                        return events(push.getJSONArray("events"), new JSONObject(call.body));
                    default:
                        return Reply.status(404);
                }
            } catch (JSONException e) {
                return Reply.status(400);
            }
        }
    }

    private static Reply device(JSONObject devices, JSONObject device, boolean register) throws JSONException {
        String id = device.optString("di");
        if (id.isEmpty() || (register && device.optString("dt").isEmpty())) {
            return Reply.status(400);
        }
        if (register) {
            devices.put(id, device);
        } else if (devices.remove(id) == null) {
            return Reply.status(404);
        }
        return Reply.json(new JSONObject().put("status", "ok").put("di", id));
    }

    private static Reply events(JSONArray kept, JSONObject batch) throws JSONException {
        String client = batch.getJSONObject("global").getString("client_id");
        JSONArray events = batch.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).optString("type").isEmpty()) {
                return Reply.status(400);
            }
        }
        for (int i = 0; i < events.length(); i++) {
            kept.put(new JSONObject(events.getJSONObject(i).toString()).put("client_id", client));
        }
        return Reply.json(new JSONObject().put("status", "ok").put("count", events.length()));
    }
}
