package localserver;

import java.util.Base64;

import localserver.LocalServer.Reply;

import org.json.JSONObject;

/**
 * The S3 bucket of the members' portraits, at its virtual-host address
 * https://portrait-members-production.s3.amazonaws.com/&lt;key&gt; (the address the S3 stand-in in
 * stubs/com/amazonaws calls): PUT stores the body under the key, GET answers it (404 when no
 * such key), DELETE removes it (204 even when absent, as S3 does). The objects are kept in memory
 * beside the data, as the rest of what the calls change.
 */
final class S3Bucket {

    static final String HOST = "portrait-members-production.s3.amazonaws.com";

    private S3Bucket() {
    }

    static void register(LocalServer server) {
        server.route(HOST, "/*", call -> {
            JSONObject objects = CrmApi.kept(server.data("mypage.json"), "portraits");
            String key = call.path.substring(1);
            switch (call.method) {
                case "PUT":
                    objects.put(key, new JSONObject().put("type", String.valueOf(call.headers.getFirst("Content-Type")))
                            .put("data", Base64.getEncoder().encodeToString(call.bytes)));
                    return new Reply(200, "text/plain", "");
                case "GET":
                    JSONObject object = objects.optJSONObject(key);
                    if (object == null) {
                        return new Reply(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>");
                    }
                    Reply reply = new Reply(200, object.getString("type"), "");
                    reply.bytes = Base64.getDecoder().decode(object.getString("data"));
                    return reply;
                case "DELETE":
                    objects.remove(key);
                    return Reply.status(204);
                default:
                    return Reply.status(405);
            }
        });
    }
}
