/*
 * Sends CrmApiClient calls to the local server, which answers from what each test queued with
 * server.xml, json or reply. The tests then read back the decoded form or the headers the client
 * sent, and the statusCode it kept. parseRecords turns an XML reply into one column-to-value map
 * per record. A field without a value maps to an empty string, and the records begun before a
 * parse error are kept.
 */
package app.net.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.net.LocalHttpsTestBase;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CRM form POSTs against a local server, and the record reader of the XML replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrmApiClientTest extends LocalHttpsTestBase {

    /**
     * USER_URL is the client's fixed https URL. The test JVM resolves its host to the local
     * server, where it arrives as PATH.
     */
    private static final String URL = CrmApiClient.USER_URL;
    private static final String PATH = "/webapi/user/";

    /** The form the last call posted, decoded. */
    private String receivedBody() throws Exception {
        // The form arrives URL-encoded, so it is decoded before the contains checks. server.last
        // picks the latest request for PATH.
        return URLDecoder.decode(server.last(PATH).body, "UTF-8");
    }

    private CrmApiClient client() {
        return new CrmApiClient(context);
    }

    @Test
    public void emailSearchPostsTheFormAndReturnsTheReply() throws Exception {
        String reply = "<result><result_code>200</result_code><records><record><field><column>count</column>"
                + "<value>0</value></field></record></records></result>";
        server.xml(PATH, reply);
        CrmApiClient client = client();

        // The reply body comes back as the raw string, unparsed, so it must equal what was queued.
        String body = client.searchMemberByEmail(URL, "a@b.example", "TOKEN1");

        assertEquals(reply, body);
        String receivedBody = receivedBody();
        assertEquals(200, client.statusCode);
        assertTrue(receivedBody, receivedBody.contains("api_id=search_email"));
        assertTrue(receivedBody, receivedBody.contains("access_token=TOKEN1"));
        assertTrue(receivedBody, receivedBody.contains("c_email=a@b.example"));
        // Only the TRANSACTION_PREFIX part of client_transaction_id is checked.
        assertTrue(receivedBody, receivedBody.contains("client_transaction_id=" + CrmApiClient.TRANSACTION_PREFIX));
    }

    @Test
    public void refusedTokenGivesAnEmptyBodyAndStatus403() {
        server.reply(PATH, 403, "text/plain", "forbidden");
        CrmApiClient client = client();

        // On a 403 the method returns "" instead of the body "forbidden". statusCode keeps the
        // status, so a caller can tell that the token was refused.
        assertEquals("", client.fetchNoticeList(URL));
        assertEquals(403, client.statusCode);
    }

    @Test
    public void bearerCallSendsTheAuthorizationHeader() {
        server.json(PATH, "{}");
        CrmApiClient client = client();

        assertEquals("{}", client.fetchWithBearer(URL));
        // The Authorization header is "Bearer " followed by BDASH_API_TOKEN.
        assertEquals("Bearer " + CrmApiClient.BDASH_API_TOKEN, server.last(PATH).headers.getFirst("Authorization"));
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
        // A field with a column but no value maps to "", not null.
        assertEquals("", records.get(1).get("c_check_in_unused_stamp"));
    }

    @Test
    public void brokenReplyKeepsTheRecordsReadBeforeTheError() {
        List<Map<String, String>> records = client().parseRecords(
                "<result><records><record><field><column>c_history_date</column><value>2024/05/01</value>"
                        + "</field></record><record><field><column>c_history_date</column><val");

        // The reply breaks inside the second record, yet two maps come back, since that record was
        // begun. The first record keeps its value.
        assertEquals(2, records.size());
        assertEquals("2024/05/01", records.get(0).get("c_history_date"));
    }
}
