package app.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.LocalServer.Call;
import localserver.LocalServer.Reply;

/**
 * Queued replies of the request tests, on the local server (stubs/server/localserver): while a
 * request test runs, the server answers every path from what the test queued, in place of its own
 * work, and the test reads back what the app sent. The test JVM resolves every host the code names
 * to the server (stubs/hosts) and trusts its certificate (both set in surefire's argLine), so the
 * requests run unchanged against their fixed https URLs.
 */
public final class LocalHttps {

    /** Replies that fail: a server error, an empty object, no JSON (see failures). */
    public static final String[] FAILURES = {"500", "{}", "<html>"};

    private static LocalHttps instance;

    private final Map<String, ArrayDeque<String[]>> replies = new ConcurrentHashMap<>();
    public final List<Call> received;

    /** The server, answering from this test's queue: emptied of the previous test's replies and requests. */
    public static synchronized LocalHttps start() throws Exception {
        LocalServer server = LocalServer.start();
        server.reset();
        if (instance == null || instance.received != server.received) {
            instance = new LocalHttps(server);
        }
        instance.replies.clear();
        server.interceptor = call -> {
            String[] reply = instance.next(call.path);
            return new Reply(Integer.parseInt(reply[0]), reply[2], reply[1]);
        };
        return instance;
    }

    private LocalHttps(LocalServer server) {
        received = server.received;
    }

    /**
     * Queues a reply for a path; the last one queued answers every later request. 404 if none. A
     * path ending in "/*" answers every path of that folder that has no reply of its own (for
     * keys the code makes up, such as the random S3 key of an upload).
     */
    public void reply(String path, int status, String contentType, String body) {
        replies.computeIfAbsent(path, p -> new ArrayDeque<>())
                .add(new String[]{String.valueOf(status), body, contentType});
    }

    public void json(String path, String body) {
        reply(path, 200, "application/json; charset=utf-8", body);
    }

    public void xml(String path, String body) {
        reply(path, 200, "text/xml; charset=utf-8", body);
    }

    /** Queues failing replies for a path: "500" as a server error, the others as 200 JSON bodies. */
    public void failures(String path, String... bodies) {
        for (String body : bodies) {
            reply(path, body.equals("500") ? 500 : 200, "application/json", body);
        }
    }

    private synchronized String[] next(String path) {
        ArrayDeque<String[]> queue = replies.get(path);
        if (queue == null) {
            queue = replies.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
        }
        if (queue == null || queue.isEmpty()) {
            return new String[]{"404", "", "text/plain"};
        }
        return queue.size() > 1 ? queue.poll() : queue.peek();
    }

    /** The last request received for a path, or null. */
    public Call last(String path) {
        Call found = null;
        for (Call r : received) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /** The query of the last GET of a shop API page (/services/api/ on store.example). */
    public Uri shopQuery(String page) {
        Call r = last("/services/api/" + page);
        assertEquals("GET", r.method);
        assertEquals("store.example", r.host);
        return Uri.parse("https://x/?" + r.query);
    }

    /** Runs the main looper (where Volley and the CRM requests answer) until done, for 10 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request or reply body as UTF-8 text. */
    public static String read(InputStream in) throws java.io.IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
