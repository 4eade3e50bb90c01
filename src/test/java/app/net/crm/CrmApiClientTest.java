package app.net.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** CRM form POSTs against a local server, and the record reader of the XML replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrmApiClientTest {

    private HttpServer server;
    private String url;
    private volatile String receivedBody;
    private volatile String receivedAuth;
    private volatile int status = 200;
    private volatile String reply = "";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/webapi/user/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            receivedBody = URLDecoder.decode(buffer.toString("UTF-8"), "UTF-8");
            receivedAuth = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/webapi/user/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private CrmApiClient client() {
        return new CrmApiClient(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emailSearchPostsTheFormAndReturnsTheReply() {
        reply = "<result><result_code>200</result_code><records><record><field><column>count</column>"
                + "<value>0</value></field></record></records></result>";
        CrmApiClient client = client();

        String body = client.searchMemberByEmail(url, "a@b.example", "TOKEN1");

        assertEquals(reply, body);
        assertEquals(200, client.statusCode);
        assertTrue(receivedBody, receivedBody.contains("api_id=search_email"));
        assertTrue(receivedBody, receivedBody.contains("access_token=TOKEN1"));
        assertTrue(receivedBody, receivedBody.contains("c_email=a@b.example"));
        assertTrue(receivedBody, receivedBody.contains("client_transaction_id=" + CrmApiClient.TRANSACTION_PREFIX));
    }

    @Test
    public void refusedTokenGivesAnEmptyBodyAndStatus403() {
        status = 403;
        reply = "forbidden";
        CrmApiClient client = client();

        assertEquals("", client.fetchNoticeList(url));
        assertEquals(403, client.statusCode);
    }

    @Test
    public void bearerCallSendsTheAuthorizationHeader() {
        reply = "{}";
        CrmApiClient client = client();

        assertEquals("{}", client.fetchWithBearer(url));
        assertEquals("Bearer " + CrmApiClient.BDASH_API_TOKEN, receivedAuth);
    }

    @Test
    public void recordsGiveOneMapPerRecord() {
        List<Map<String, String>> records = client().parseRecords(
                "<result><result_code>200</result_code><records>"
                        + "<record><field><column>c_check_in_stamp_kind</column><value>1</value></field>"
                        + "<field><column>c_check_in_unused_stamp</column><value>3</value></field></record>"
                        + "<record><field><column>c_check_in_stamp_kind</column><value>2</value></field>"
                        + "<field><column>c_check_in_unused_stamp</column></field></record>"
                        + "</records></result>");

        assertEquals(2, records.size());
        assertEquals("3", records.get(0).get("c_check_in_unused_stamp"));
        assertEquals("2", records.get(1).get("c_check_in_stamp_kind"));
        assertEquals("", records.get(1).get("c_check_in_unused_stamp"));
    }

    @Test
    public void brokenReplyKeepsTheRecordsReadBeforeTheError() {
        List<Map<String, String>> records = client().parseRecords(
                "<result><records><record><field><column>c_history_date</column><value>2024/05/01</value>"
                        + "</field></record><record><field><column>c_history_date</column><val");

        assertEquals(2, records.size());
        assertEquals("2024/05/01", records.get(0).get("c_history_date"));
    }
}
