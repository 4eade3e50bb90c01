package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of the location calls: the nearby search, the approach notices and the sensing gateway
 * (under Robolectric, as the job tests, so that they share the one server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationServerTest {

    private LocalServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        server.reset();
        token = new JSONObject(post("https://crm-api.members.example/webapi/oauth/", null, "client_id=YOUR_CLIENT_ID"))
                .getString("access_token");
    }

    private static String post(String url, String authorization, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", authorization == null ? "application/x-www-form-urlencoded" : "application/json");
        if (authorization != null && !authorization.isEmpty()) {
            c.setRequestProperty("Authorization", authorization);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "status " + c.getResponseCode();
    }

    private String crm(String path, String apiId, String params) throws Exception {
        return post("https://crm-api.members.example/webapi/" + path, null, "api_id=" + apiId + "&access_token=" + token
                + "&c_loginId=100000001&client_transaction_id=t&xml=" + URLEncoder.encode("<param/>", "UTF-8") + params);
    }

    @Test
    public void nearbyShopsAreTheClosestWithinReachUpToTheLimit() throws Exception {
        String two = crm("master/", "search_nearby_shop", "&c_shop_latitude=35.6700&c_shop_longitude=139.7600&limit=5");
        // Ginza is about 0.5 km away; Shibuya (about 5.6 km) is beyond 5 km, Umeda far
        assertTrue(two.contains("<value>0102</value>"));
        assertFalse(two.contains("<value>0101</value>") || two.contains("<value>0201</value>"));
        String limited = crm("master/", "search_nearby_shop", "&c_shop_latitude=35.6650&c_shop_longitude=139.7300&limit=1");
        assertTrue(limited.contains("<value>0101</value>") && !limited.contains("<value>0102</value>"));
        assertFalse(crm("master/", "search_nearby_shop", "&c_shop_latitude=43.06&c_shop_longitude=141.35&limit=1").contains("<record>"));
    }

    @Test
    public void anApproachIsSentOncePerShopAndDay() throws Exception {
        assertTrue(crm("user/", "notice_approaching_shop", "&c_shop_code=0101").contains("c_v_notice_sent</column><value>1<"));
        assertTrue(crm("user/", "notice_approaching_shop", "&c_shop_code=0101").contains("c_v_notice_sent</column><value>0<"));
        assertTrue(crm("user/", "notice_approaching_shop", "&c_shop_code=0102").contains("c_v_notice_sent</column><value>1<"));
        assertTrue(crm("user/", "notice_approaching_shop", "&c_shop_code=9999").contains("<result_code>404<"));
        assertEquals(3, server.data("location.json").getJSONObject("notices").getJSONArray("100000001").length());
    }

    @Test
    public void theGatewayWantsASignedTokenAndWholeVisits() throws Exception {
        String forged = "eyJhbGciOiJIUzI1NiJ9.eyJ0b2tlbl91c2UiOiJpZCIsImV4cCI6OTk5OTk5OTk5OX0.AAAA";
        assertEquals("status 401", post("https://api-gateway.example/prod/App-03", "", "{\"user_id\":1}"));
        assertEquals("status 401", post("https://api-gateway.example/prod/App-03", forged, "{\"user_id\":1}"));
        String id = sign("{\"token_use\":\"id\",\"exp\":" + (System.currentTimeMillis() / 1000 + 60) + "}");
        assertTrue(post("https://api-gateway.example/prod/App-03", id, "{\"user_id\":1}").contains("\"prm\""));
        assertEquals("status 401", post("https://api-gateway.example/prod/App-01",
                sign("{\"token_use\":\"id\",\"exp\":1}"), "{\"info\":[]}"));
        assertEquals("status 400", post("https://api-gateway.example/prod/App-01", id, "{\"info\":[]}"));
        assertEquals("status 400", post("https://api-gateway.example/prod/App-01", id, "{\"info\":[{\"user_id\":1}]}"));
        assertFalse(server.data("location.json").has("uploads"));
    }

    /** An ID token signed as the Cognito stand-in signs them. */
    private static String sign(String claims) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(LocationServer.TOKEN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
    }
}
