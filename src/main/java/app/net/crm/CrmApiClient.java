package app.net.crm;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;

import app.util.AppSettingsHolder;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import product.info.ProductInfo;

/**
 * Client of the CRM member API (form POSTs to {@code https://<crm>/webapi/{oauth|user|master}/}
 * answered with XML, the token call with JSON), of the crew registration API and of two JSON GETs
 * (goods quick view, B-dash push history). Every call records the HTTP status in
 * {@link #statusCode}; the String calls return the body of a 200 reply and "" otherwise.
 * Calls block, so run them off the main thread.
 *
 * <p>The String slots below are filled by the callers with the body of the call they made.
 */
public class CrmApiClient {

    /** CRM member API; user/, master/ and oauth/ hang below it. */
    public static final String BASE_URL = "https://crm-api.shop.example/webapi/";
    public static final String OAUTH_URL = BASE_URL + "oauth/";
    public static final String USER_URL = BASE_URL + "user/";
    public static final String MASTER_URL = BASE_URL + "master/";

    /** client_id of the app at the CRM (placeholder, as elsewhere in the code). */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /** Prefix of every client_transaction_id. */
    public static final String TRANSACTION_PREFIX = "example.app.members-";

    /** Goods quick view of the shop API (JSON: pickup_url1..4, goods_path, color[]). */
    public static final String QUICK_VIEW_URL = "https://store.shop.example/services/api/app_quickview.aspx";
    /** Bearer token of the B-dash delivery API (placeholder). */
    public static final String BDASH_API_TOKEN = "YOUR_BDASH_API_TOKEN";

    private static OkHttpClient sharedClient;

    /** The context given to the constructor. */
    public Context context;
    /** Its application context. */
    public Context appContext;

    /** HTTP status of the last call; 0 until a reply arrives. */
    public int statusCode;

    public String responseBody;
    public String searchEmailResponse;
    public String updateProfileResponse;
    /** Body of the register_self_photo reply (the name is historical: it holds no S3 client). */
    public String s3Client;
    public String deletePhotoResponse;
    public String noticeResponseBody;
    public String accessToken;

    public CrmApiClient(Context context) {
        this.context = context;
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
    }

    /** The OkHttp client shared by all calls (10 s timeouts, as the app's Volley requests). */
    public static synchronized OkHttpClient httpClient() {
        if (sharedClient == null) {
            sharedClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return sharedClient;
    }

    /**
     * A new client_transaction_id suffix (a random UUID). The context is not needed for it; it is
     * kept so that the callers' form stays the same.
     */
    public static String getTransactionId(Context context) {
        return UUID.randomUUID().toString();
    }

    /**
     * Sends the parameters to url and returns the reply, or null when no reply arrived (I/O
     * error). With post the parameters go as a url-encoded form body, otherwise as the query of a
     * GET. headers may be null. The caller reads and closes the reply; statusCode is left to it.
     */
    public Response executeRequest(String url, List<NamedValue> params, Map<String, String> headers, boolean post) {
        Request.Builder builder = new Request.Builder();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (NamedValue p : params) {
                    // FormBody refuses null; a missing value (no token yet, say) is sent empty
                    form.add(p.name, p.value != null ? p.value : "");
                }
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl parsed = HttpUrl.parse(url);
            if (parsed == null) {
                n.a.a.b("invalid url: " + url);
                return null;
            }
            HttpUrl.Builder urlBuilder = parsed.newBuilder();
            if (params != null) {
                for (NamedValue p : params) {
                    urlBuilder.addQueryParameter(p.name, p.value);
                }
            }
            builder.url(urlBuilder.build()).get();
        }
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                builder.header(h.getKey(), h.getValue());
            }
        }
        try {
            Response response = httpClient().newCall(builder.build()).execute();
            // the server's date, which the rank screen reads (RFC 1123, as the Date header)
            if (response.header("Date") != null) {
                PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                        .putString("server_date", response.header("Date")).apply();
            }
            return response;
        } catch (IOException | IllegalArgumentException e) {
            n.a.a.b("request failed: " + url + " " + e);
            return null;
        }
    }

    /**
     * Requests a client access token from oauth/. The reply is JSON
     * {result_code, result_message, access_token, expires} (read by app.model.ResultParser).
     */
    public String requestClientToken(String url) {
        List<NamedValue> params = new ArrayList<>();
        params.add(new NamedValue("client_id", CLIENT_ID));
        params.add(new NamedValue("client_transaction_id", TRANSACTION_PREFIX + getTransactionId(context)));
        return readBody(executeRequest(url, params, null, true));
    }

    /**
     * Registers a new member (api_id "register") from the sign-up form with the client token.
     * The XML reply carries c_loginId, result_message and, on a validation error, name.
     */
    public String registerMember(String url, String token, ProductInfo info) {
        List<NamedValue> params = baseParams("register", token, false);
        // The form keeps the password in price and its hash in brand; the hash is sent when the
        // app setting asks for hashed passwords, as for the other password calls.
        String password = AppSettingsHolder.INSTANCE.isEnabled() ? info.brand : info.price;
        String flag = info.enabled ? "1" : "0";
        params.add(new NamedValue("xml", xmlRecord(
                "c_email", info.type,
                "c_loginPassword", password,
                "c_name0", info.name,
                "c_nameKana0", info.code,
                "c_sex", info.startDate,
                "c_birthday", info.note,
                "c_zip0Code", info.genre,
                "c_prefecture0", info.description,
                "c_address0", info.status,
                "c_addressDetail0", info.eventDate,
                "c_tel0", info.endDate,
                "c_emailSubscribeFlag", flag,
                "c_emailHtmlSubscribeFlag", flag,
                "c_emailMobileSubscribeFlag", flag)));
        return readBody(executeRequest(url, params, null, true));
    }

    /** Counts the members with this e-mail (api_id "search_email"); a depth-5 value "0" = free. */
    public String searchMemberByEmail(String url, String email, String token) {
        List<NamedValue> params = baseParams("search_email", token, false);
        params.add(new NamedValue("c_email", email));
        return readBody(executeRequest(url, params, null, true));
    }

    /** All shops (api_id "search_shop" at master/), in the columns app.model.ShopListParser reads. */
    public String searchShops(String url) {
        List<NamedValue> params = baseParams("search_shop", storedToken(), true);
        params.add(new NamedValue("xml", xmlColumns(
                "c_shop_code", "c_shop_name", "c_shop_latitude", "c_shop_longitude", "c_shop_region",
                "c_shop_radius", "c_shop_accuracy", "c_shop_open_dtime", "c_shop_close_dtime",
                "c_shop_zip_code", "c_shop_address1", "c_shop_address2", "c_shop_address3",
                "c_shop_notice")));
        return readBody(executeRequest(url, params, null, true));
    }

    /** The member's notices (api_id "search_notice"), in the columns NoticeListParser2 reads. */
    public String fetchNoticeList(String url) {
        List<NamedValue> params = baseParams("search_notice", storedToken(), true);
        params.add(new NamedValue("xml", xmlColumns(
                "c_notice_id", "c_notice_type", "c_notice_publish_date", "c_notice_display_order",
                "c_notice_kind", "c_notice_title", "c_v_notice_read")));
        return readBody(executeRequest(url, params, null, true));
    }

    /** The body of one notice (api_id "search_notice" for one c_notice_id, column c_notice_body). */
    public String fetchNoticeBody(String url, String uuid, String subject) {
        List<NamedValue> params = baseParams("search_notice", storedToken(), true);
        params.add(new NamedValue("c_notice_id", uuid));
        if (subject != null) {
            params.add(new NamedValue("c_notice_title", subject));
        }
        params.add(new NamedValue("xml", xmlColumns("c_notice_body")));
        return readBody(executeRequest(url, params, null, true));
    }

    /** Marks a notice read (api_id "read_notice"); the id "all" marks every notice. */
    public String markNoticeRead(String url, String uuid, String subject) {
        List<NamedValue> params = baseParams("read_notice", storedToken(), true);
        params.add(new NamedValue("c_notice_id", uuid));
        if (subject != null) {
            params.add(new NamedValue("c_notice_title", subject));
        }
        return readBody(executeRequest(url, params, null, true));
    }

    /** The goods quick view JSON of one goods code (shop API GET, no auth). */
    public String fetchQuickView(String goodsCode) {
        List<NamedValue> params = new ArrayList<>();
        params.add(new NamedValue("goods", goodsCode));
        return readBody(executeRequest(QUICK_VIEW_URL, params, null, false));
    }

    /** GET with an {@code Authorization: Bearer} header (the B-dash push history). */
    public String fetchWithBearer(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + BDASH_API_TOKEN);
        return readBody(executeRequest(url, null, headers, false));
    }

    /**
     * A three-field form POST to the crew registration API: email/create sends (e-mail, password
     * hash, login id), email/confirm sends (e-mail, CSRF token, token) in the same fields.
     */
    public String login(String url, String email, String password, String loginId) {
        List<NamedValue> params = new ArrayList<>();
        params.add(new NamedValue("email", email));
        params.add(new NamedValue("password", password));
        params.add(new NamedValue("login_id", loginId));
        return readBody(executeRequest(url, params, null, true));
    }

    /** A pull parser positioned at the start of the given XML text. */
    public XmlPullParser parseXml(String xml) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml != null ? xml : ""));
        } catch (XmlPullParserException e) {
            n.a.a.b("xml input: " + e);
        }
        return parser;
    }

    /**
     * The records of a CRM XML reply: one map per {@code <records><record>} (depth 3), holding
     * each {@code <field><column>C</column><value>V</value></field>} (depth 5) as C -> V. A
     * field without a value maps to "". Parsing stops at the end of the root element; on
     * malformed XML the records read so far are returned.
     */
    public List<Map<String, String>> parseRecords(String xml) {
        List<Map<String, String>> records = new ArrayList<>();
        XmlPullParser parser = parseXml(xml);
        try {
            Map<String, String> record = null;
            String column = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                int depth = parser.getDepth();
                if (depth == 3 && name.equalsIgnoreCase("record")) {
                    record = new LinkedHashMap<>();
                    records.add(record);
                } else if (depth == 5 && record != null && name.equalsIgnoreCase("column")) {
                    column = parser.nextText();
                    record.put(column, "");
                } else if (depth == 5 && record != null && column != null && name.equalsIgnoreCase("value")) {
                    record.put(column, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            n.a.a.b("records: " + e);
        }
        return records;
    }

    /**
     * Records the status of the reply and returns its body when the status is 200, "" otherwise
     * or when the reply is missing or unreadable. The reply is closed.
     */
    public String readBody(Response response) {
        if (response == null) {
            return "";
        }
        try {
            statusCode = response.code();
            if (statusCode == 200 && response.body() != null) {
                return response.body().string();
            }
        } catch (IOException e) {
            n.a.a.b("read failed: " + e);
        } finally {
            response.close();
        }
        return "";
    }

    /**
     * The fields of a member call: api_id, client_id, client_transaction_id, and the stored
     * access_token and member login id (c_loginId). Callers add their own fields and xml.
     */
    public List<NamedValue> memberParams(String apiId) {
        return baseParams(apiId, storedToken(), true);
    }

    /** api_id, client_id, client_transaction_id, access_token and, if asked, the member's c_loginId. */
    private List<NamedValue> baseParams(String apiId, String token, boolean withLoginId) {
        List<NamedValue> params = new ArrayList<>();
        params.add(new NamedValue("api_id", apiId));
        params.add(new NamedValue("client_id", CLIENT_ID));
        params.add(new NamedValue("client_transaction_id", TRANSACTION_PREFIX + getTransactionId(context)));
        params.add(new NamedValue("access_token", token));
        if (withLoginId) {
            params.add(new NamedValue("c_loginId", storedPreference("members_number")));
        }
        return params;
    }

    private String storedToken() {
        return storedPreference("access_token");
    }

    private String storedPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, null);
    }

    /** {@code <param><records><record>} with one field per column and no value (what to return). */
    public static String xmlColumns(String... columns) {
        StringBuilder sb = new StringBuilder("<param><records><record>");
        for (String column : columns) {
            sb.append("<field><column>").append(column).append("</column></field>");
        }
        return sb.append("</record></records></param>").toString();
    }

    /** {@code <param><records><record>} with a field per (column, value) pair; values are escaped. */
    public static String xmlRecord(String... columnsAndValues) {
        StringBuilder sb = new StringBuilder("<param><records><record>");
        for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
            String value = columnsAndValues[i + 1];
            sb.append("<field><column>").append(columnsAndValues[i]).append("</column><value>")
                    .append(value != null ? TextUtils.htmlEncode(value) : "")
                    .append("</value></field>");
        }
        return sb.append("</record></records></param>").toString();
    }
}
