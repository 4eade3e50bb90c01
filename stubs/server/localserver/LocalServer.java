package localserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * The local server: stands in for the app's servers (the shop API, the CRM member API and the
 * other hosts stubs/hosts names) on 127.0.0.1:443, over HTTPS with the certificate that
 * stubs/local-tls.sh makes. It routes each call by host and path to the classes beside it, which
 * do the call's work on the data in stubs/data (read at start and kept in memory while the server
 * runs, so that what a call changes holds for the next). One server serves a JVM: the start
 * command and the tests share it.
 */
public final class LocalServer {

    /** One request as it arrived: query and url-encoded form fields are both in params. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Headers headers;
        public final String body;
        /** The body's bytes, as sent (a file put). */
        public final byte[] bytes;
        public final Map<String, String> params = new LinkedHashMap<>();

        Call(HttpExchange exchange) throws Exception {
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            bytes = exchange.getRequestBody().readAllBytes();
            body = new String(bytes, StandardCharsets.UTF_8);
            readFields(query);
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readFields(body);
            }
        }

        private void readFields(String text) throws Exception {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        /** A query or form field, "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final String body;
        /** A body of bytes (a file) in place of the text, or null. */
        public byte[] bytes;
        /** Headers beside the content type (Location, Set-Cookie ...). */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString());
        }

        public static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=utf-8", xml);
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", "");
        }

        /** A 302 to the location. */
        public static Reply redirect(String location) {
            Reply reply = status(302);
            reply.headers.put("Location", location);
            return reply;
        }
    }

    /** The work of one path. */
    public interface Route {
        Reply answer(Call call) throws Exception;
    }

    private static LocalServer instance;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> data = new ConcurrentHashMap<>();
    /** Every request received, oldest first. */
    public final List<Call> received = new CopyOnWriteArrayList<>();
    /** When set, answers every request in place of the routes (the request tests' queued replies). */
    public volatile Route interceptor;
    private HttpsServer server;

    /** The running server, started (and its routes set) on the first call and after stop(). */
    public static synchronized LocalServer start() throws Exception {
        if (instance == null) {
            instance = new LocalServer();
            ShopApi.register(instance);
            ShopCatalog.register(instance);
            ProductServer.register(instance);
            CrmApi.register(instance);
            AbfServer.register(instance);
            CrmStamps.register(instance);
            StoreAnalytics.register(instance);
            CrmMyPage.register(instance);
            MyPageServices.register(instance);
            S3Bucket.register(instance);
            CrmSignUp.register(instance);
            PushServer.register(instance);
            LocationServer.register(instance);
            SearchServer.register(instance);
            FavoriteServer.register(instance);
            CartServer.register(instance);
            ScanServer.register(instance);
            WebPages.register(instance);
            AdjustServer.register(instance);
        }
        if (instance.server == null) {
            instance.listen();
        }
        return instance;
    }

    /**
     * Stops listening, as a server that is down; start() listens again with the same data. The web
     * sessions of the cart pages are kept in memory, so a server that went down has forgotten them.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        synchronized (CartServer.class) {
            CartServer.SESSIONS.clear();
        }
    }

    /** Forgets what the calls changed and what was received: the data is read again from its files. */
    public void reset() {
        data.clear();
        received.clear();
        interceptor = null;
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("local.tls.dir") + "/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) {
        Reply reply;
        try {
            Call call = new Call(exchange);
            received.add(call);
            Route route = interceptor != null ? interceptor : routes.get(call.host + call.path);
            // a host whose route reads the path itself (its paths hold names, as the ABF groups)
            route = route != null ? route : routes.get(call.host + "/*");
            reply = route == null ? Reply.status(404) : route.answer(call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        try {
            byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", reply.type);
            reply.headers.forEach(exchange.getResponseHeaders()::add);
            exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Routes a path on each of the hosts (space-separated) to its work; "/*" takes every path the host has no route for. */
    public void route(String hosts, String path, Route route) {
        for (String host : hosts.split(" ")) {
            routes.put(host + path, route);
        }
    }

    /** A data file of stubs/data (or -Dlocal.server.data), as the calls have left it. */
    public JSONObject data(String name) throws Exception {
        JSONObject json = data.get(name);
        if (json == null) {
            File file = new File(System.getProperty("local.server.data", "stubs/data"), name);
            json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            data.put(name, json);
        }
        return json;
    }
}
