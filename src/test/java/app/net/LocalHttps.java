package app.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on 127.0.0.1:443 for the request tests. The test JVM resolves every host the code
 * names to this machine (stubs/hosts) and trusts the certificate stubs/local-tls.sh made (both set
 * in surefire's argLine), so the requests run unchanged against their fixed https URLs. A test
 * queues the replies of a path and reads back what the app sent; one server serves the whole run.
 */
public final class LocalHttps {

    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Headers headers;
        public final String body;

        Received(String method, String host, String path, String query, Headers headers, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    /** Replies that fail: a server error, an empty object, no JSON (see failures). */
    public static final String[] FAILURES = {"500", "{}", "<html>"};

    private static LocalHttps instance;

    private final Map<String, ArrayDeque<String[]>> replies = new ConcurrentHashMap<>();
    public final List<Received> received = new CopyOnWriteArrayList<>();

    /** The running server, emptied of the previous test's replies and requests. */
    public static synchronized LocalHttps start() throws Exception {
        if (instance == null) {
            instance = new LocalHttps();
        }
        instance.replies.clear();
        instance.received.clear();
        return instance;
    }

    private LocalHttps() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("local.tls.dir") + "/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            received.add(new Received(exchange.getRequestMethod(),
                    exchange.getRequestHeaders().getFirst("Host"), path,
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                    read(exchange.getRequestBody())));
            String[] reply = next(path);
            byte[] out = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", reply[2]);
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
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
    public Received last(String path) {
        Received found = null;
        for (Received r : received) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /** The query of the last GET of a shop API page (/services/api/ on store.example). */
    public Uri shopQuery(String page) {
        Received r = last("/services/api/" + page);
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
