/*
 * Runs four CRM web API operations chosen by an event code: storing a favourite shop, finding the
 * nearest shop, sending an approaching-shop notice and refreshing the full shop list. execute does
 * the blocking network work and returns an IntHolder that keeps 200, or gets -4 when no usable
 * body arrived; a 403 status is thrown as ApiException2 instead. onSuccess and onError read the
 * same event code from their arguments and pass either that value or an ApiException2 to the
 * SyncListener under a per-operation action name. The nearest-shop search writes into
 * NearbySearchHandler.shop, and the shop refresh replaces the ShopCache contents and saves them to
 * a JSON file.
 */
package app.store.request;

import android.content.Context;
import android.text.TextUtils;

import app.data.NearbySearchHandler;
import app.data.ShopCache;
import app.model.IntHolder;
import app.model.ShopListParser;
import app.net.callback.SyncListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.shop.Shop;
import app.shop.ShopInfo;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.util.NetUtilKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShopRequestTask extends CrmAuthRequest {
    /**
     * getEventCode reads these codes from the argument array, and one code selects the matching
     * branch in execute, onSuccess and onError.
     */
    private static final int EVENT_CODE_REGISTER_FAVORITE = 1;       // お気に入り登録
    private static final int EVENT_CODE_SEARCH_NEARBY_SHOP = 2;       // 最寄り店舗検索
    private static final int EVENT_CODE_NOTICE_NEARBY_SHOP = 3;       // 来店通知
    private static final int EVENT_CODE_SHOPDATA_UPDATE = 0;          // 店舗データ更新

    /**
     * Every callback checks it for null, so leaving it unset only suppresses the notifications.
     */
    public SyncListener        listener;
    /**
     * Each CrmApiClient and the shop file directory are built from this context.
     */
    public Context             context2;

    @Override
    public void onSuccess(Object ... args) {

        // Codes other than the four below fall through the switch and notify nothing.
        switch (getEventCode(args)) {

            case EVENT_CODE_REGISTER_FAVORITE:
                n.a.a.a("requestRegisterShop onNext()");
                if (listener != null) {
                    // The cast expects the IntHolder that execute returns for a known code; its
                    // value is 200 or -4.
                    IntHolder ret = (IntHolder) getResult(args);
                    listener.notifyValue("ACTION_SHOP_REGISTER_FAVORITE", ret.value);
                }
                break;

            case EVENT_CODE_SEARCH_NEARBY_SHOP:
                n.a.a.a("requestSearchNearbyShop onNext()");
                if (listener != null) {
                    IntHolder ret = (IntHolder) getResult(args);
                    listener.notifyValue("ACTION_SHOP_SEARCH_NEARBY", ret.value);
                }
                break;
            case EVENT_CODE_NOTICE_NEARBY_SHOP:
                n.a.a.a("requestNoticeNearbyShop onNext()");
                if (listener != null) {
                    IntHolder ret = (IntHolder) getResult(args);
                    listener.notifyValue("ACTION_SHOP_NOTICE_NEARBY", ret.value);
                }
                break;

            case EVENT_CODE_SHOPDATA_UPDATE:
                n.a.a.a("requestShopData onNext()");
                if (listener != null) {
                    IntHolder ret = (IntHolder) getResult(args);
                    listener.notifyValue("ACTION_SHOP_DATA", ret.value);
                }
                break;

        }

    }

    @Override
    public void onError(Object... args) {

        // Every branch below calls getMessage on this, so the arguments must carry an exception.
        Exception exception = getException(args);

        switch (getEventCode(args)) {

            case EVENT_CODE_REGISTER_FAVORITE:
                n.a.a.b("requestRegisterShop onError,, err=" + exception.getMessage());
                if (listener != null) {
                    // Exceptions of any other type become ApiException2.networkError(), so the
                    // listener always receives an ApiException2.
                    ApiException2 ret = (exception instanceof ApiException2) ? (ApiException2) exception : ApiException2.networkError();
                    listener.notifyResult("ACTION_SHOP_REGISTER_FAVORITE", ret);
                }
                break;

            case EVENT_CODE_SEARCH_NEARBY_SHOP:
                n.a.a.b("requestSearchNearbyShop onError,, err=" + exception.getMessage());
                if (listener != null) {
                    ApiException2 ret = (exception instanceof ApiException2) ? (ApiException2) exception : ApiException2.networkError();
                    listener.notifyResult("ACTION_SHOP_SEARCH_NEARBY", ret);
                }
                break;

            case EVENT_CODE_NOTICE_NEARBY_SHOP:
                n.a.a.b("requestNoticeNearbyShop onError,, err=" + exception.getMessage());
                if (listener != null) {
                    ApiException2 ret = (exception instanceof ApiException2) ? (ApiException2) exception : ApiException2.networkError();
                    listener.notifyResult("ACTION_SHOP_NOTICE_NEARBY", ret);
                }
                break;

            case EVENT_CODE_SHOPDATA_UPDATE:
                n.a.a.b("requestShopData onError,, err=" + exception.getMessage());
                if (listener != null) {
                    ApiException2 ret = (exception instanceof ApiException2) ? (ApiException2) exception : ApiException2.networkError();
                    listener.notifyResult("ACTION_SHOP_DATA", ret);
                }
                break;

        }

    }

    /**
     * コンストラクタ
     */
    public ShopRequestTask(Context context) {
        super(context);
        this.context2 = context;
    }

    @Override
    public Object execute(Object... args) throws ApiException2 {

        // Parameters for each operation start at args[1] and are cast without checks, so callers
        // must pass Strings there.
        switch (getEventCode(args)) {

            case EVENT_CODE_REGISTER_FAVORITE:
                // Shop code inserted as the value of the c_v_favoriteShopCode field in the update
                // XML.
                String iShopCode = (String) args[1];
                IntHolder retRegFav = new IntHolder();
                // Stays 200 unless no body is read; a non-200 status other than 403 also ends as
                // -4, because only a 200 response has its body read.
                retRegFav.value = 200;
                CrmApiClient apiClient = new CrmApiClient(context2);
                // Reset so that an unread body leaves an empty string, which maps to -4 below.
                apiClient.responseBody = "";
                ArrayList<NamedValue> paramsRegFav = new ArrayList<>();
                paramsRegFav.add(new NamedValue("api_id", "update"));
                paramsRegFav.add(new NamedValue("client_id", "YOUR_CLIENT_ID"));
                String transactionIdRegFav = CrmApiClient.getTransactionId(apiClient.context);
                // The transaction id gets a fixed prefix; each hand-built request in this method
                // uses the same pattern.
                paramsRegFav.add(new NamedValue("client_transaction_id", "example.app.members-" + transactionIdRegFav));
                paramsRegFav.add(new NamedValue("access_token", AppPreferences.getAccessToken(apiClient.context)));
                paramsRegFav.add(new NamedValue("c_loginId", AppPreferences.getLoginId(apiClient.context)));
                paramsRegFav.add(new NamedValue("xml",
                        String.format("<param><records><record><field><column>c_v_favoriteShopCode</column><value>%1$s</value></field></record></records></param>",
                        iShopCode)));
                // A null response is handled exactly like an empty body.
                Response httpRegFav = apiClient.executeRequest("https://crm-api.members.example/webapi/user/", paramsRegFav, null, true);
                String responseRegFav;
                if (httpRegFav == null) {
                    responseRegFav = "";
                } else {
                    try {
                        // The status is stored on the client for the 403 check; a 200 body is read
                        // into responseBody, and any other response is closed unread.
                        if ((apiClient.statusCode = httpRegFav.code()) == 200) {
                            apiClient.responseBody = httpRegFav.body().string();
                        } else {
                            httpRegFav.close();
                        }
                    } catch (Exception e) {
                        // A failure while reading is only described, so the body stays empty and
                        // the result becomes -4.
                        NetUtilKt.describeThrowable(e);
                    }
                    responseRegFav = apiClient.responseBody;
                }
                // 403 is the only status turned into an exception; every other failure is reported
                // through the -4 value.
                int ret = apiClient.statusCode;
                if (ret == 403) {
                    throw ApiException2.fromCode(ret);
                }
                n.a.a.a("feed(favorite shop)=statusCode=" + apiClient.statusCode + " requestRet" + responseRegFav);

                if (TextUtils.isEmpty(responseRegFav)) {
                    n.a.a.b("feed(favorite shop)=null");
                    retRegFav.value = -4;
                }
                return retRegFav;

            case EVENT_CODE_SEARCH_NEARBY_SHOP:
                // Latitude, longitude and limit arrive as Strings and are sent unchanged as form
                // parameters.
                String iShopLalitude = (String) args[1];
                String iShopLongitude = (String) args[2];
                String iLimit = (String) args[3];
                IntHolder retSearchNearby = new IntHolder();
                retSearchNearby.value = 200;
                CrmApiClient apiClient1 = new CrmApiClient(context2);
                apiClient1.responseBody = "";
                ArrayList<NamedValue> paramsSearchNearby = new ArrayList<>();
                paramsSearchNearby.add(new NamedValue("api_id", "search_nearby_shop"));
                paramsSearchNearby.add(new NamedValue("client_id", "YOUR_CLIENT_ID"));
                String transactionIdSearchNearby = CrmApiClient.getTransactionId(apiClient1.context);
                paramsSearchNearby.add(new NamedValue("client_transaction_id", "example.app.members-" + transactionIdSearchNearby));
                paramsSearchNearby.add(new NamedValue("access_token", AppPreferences.getAccessToken(apiClient1.context)));
                String loginId = AppPreferences.getLoginId(apiClient1.context);
                paramsSearchNearby.add(new NamedValue("c_loginId", loginId));
                paramsSearchNearby.add(new NamedValue("c_shop_latitude", iShopLalitude));
                paramsSearchNearby.add(new NamedValue("c_shop_longitude", iShopLongitude));
                paramsSearchNearby.add(new NamedValue("limit", iLimit));
                // This XML names only the shop column and carries no value, unlike the favourite
                // update.
                paramsSearchNearby.add(new NamedValue("xml",
                        "<param><records><record><field><column>shop</column></field></record></records></param>"));
                Response httpSearchNearby = apiClient1.executeRequest("https://crm-api.members.example/webapi/master/", paramsSearchNearby, null, true);
                String responseSearchNearby;
                if (httpSearchNearby == null) {
                    responseSearchNearby = "";
                } else {
                    try {
                        if ((apiClient1.statusCode = httpSearchNearby.code()) == 200) {
                            apiClient1.responseBody = httpSearchNearby.body().string();
                        } else {
                            httpSearchNearby.close();
                        }
                    } catch (Exception e) {
                        NetUtilKt.describeThrowable(e);
                    }
                    responseSearchNearby = apiClient1.responseBody;
                }
                // ret was declared in the favourite case but is in scope for the whole switch
                // block, so it is reused here.
                ret = apiClient1.statusCode;
                if (ret == 403) {
                    throw ApiException2.fromCode(ret);
                }
                n.a.a.a("feed(query search nearby shop)=mStatusCode=" + apiClient1.statusCode + " requestRet" + responseSearchNearby);

                if (TextUtils.isEmpty(responseSearchNearby)) {
                    n.a.a.b("feed(query search nearby shop)=null");
                    retSearchNearby.value = -4;
                } else {
                    // Starts at -1 so the first record element raises it to 0, the index of the
                    // ShopInfo just added.
                    int recordIndex = -1;
                    XmlPullParser parser = apiClient1.parseXml(responseSearchNearby);
                    ArrayList<ShopInfo> nearbyShopList = new ArrayList<>();
                    try {
                        int eventType = parser.getEventType();
                        boolean resultEnded = false;
                        // Set by each column element and read by the value after it, so a value is
                        // kept only when the preceding column text is c_shop_code, compared
                        // without case.
                        boolean isShopCodeColumn = false;
                        // </result> を読んだ時点で解析終了
                        for (; eventType != XmlPullParser.END_DOCUMENT && !resultEnded; eventType = parser.next()) {
                            if (eventType == XmlPullParser.START_TAG) {
                                String name = parser.getName();
                                int depth = parser.getDepth();
                                // The root element is depth 1; record elements are matched at
                                // depth 3, and column and value elements at depth 5.
                                if (depth == 3) {
                                    if (name.equalsIgnoreCase("record")) {
                                        recordIndex++;
                                        nearbyShopList.add(new ShopInfo());
                                    }
                                } else if (depth == 5) {
                                    if (name.equalsIgnoreCase("column")) {
                                        // nextText consumes the text and the end tag, so the
                                        // loop's next() continues after the closing column tag.
                                        isShopCodeColumn = parser.nextText().equalsIgnoreCase("c_shop_code");
                                    } else if (name.equalsIgnoreCase("value")) {
                                        String value = parser.nextText();
                                        if (isShopCodeColumn) {
                                            nearbyShopList.get(recordIndex).shopCode = value;
                                        }
                                    }
                                }
                            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("result")
                                    && parser.getDepth() == 1) {
                                resultEnded = true;
                            }
                        }
                    } catch (XmlPullParserException e) {
                        // Parse errors are only printed; shops collected before the error are
                        // still used below.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 最寄り店舗検索
                    NearbySearchHandler.getInstance();
                    ShopInfo currentShop = NearbySearchHandler.shop;
                    // The previous nearest shop is blanked first, so an empty result leaves empty
                    // code and name rather than an earlier shop.
                    if (currentShop != null) {
                        currentShop.shopCode = "";
                        currentShop.shopName = "";
                    }
                    if (!nearbyShopList.isEmpty() || (nearbyShopList.size() >= 1)) {
                        // Only the first record is used; the parser above fills only shopCode, so
                        // shopName gets whatever a new ShopInfo holds.
                        ShopInfo shopInfo = nearbyShopList.get(0);
                        NearbySearchHandler.shop.shopCode = shopInfo.shopCode;
                        NearbySearchHandler.shop.shopName = shopInfo.shopName;
                    }
                }
                return retSearchNearby;

            case EVENT_CODE_NOTICE_NEARBY_SHOP:
                // Shop code sent as the c_shop_code parameter; this request carries no xml
                // parameter.
                String iNoticeShopCode = (String) args[1];
                IntHolder retNoticeNearby = new IntHolder();
                retNoticeNearby.value = 200;
                CrmApiClient apiClient3 = new CrmApiClient(context2);
                // This operation uses noticeResponseBody instead of responseBody; otherwise it
                // follows the same steps as the favourite update.
                apiClient3.noticeResponseBody = "";
                ArrayList<NamedValue> paramsNoticeNearby = new ArrayList<>();
                paramsNoticeNearby.add(new NamedValue("api_id", "notice_approaching_shop"));
                paramsNoticeNearby.add(new NamedValue("client_id", "YOUR_CLIENT_ID"));
                String transactionIdNoticeNearby = CrmApiClient.getTransactionId(apiClient3.context);
                paramsNoticeNearby.add(new NamedValue("client_transaction_id", "example.app.members-" + transactionIdNoticeNearby));
                paramsNoticeNearby.add(new NamedValue("access_token", AppPreferences.getAccessToken(apiClient3.context)));
                paramsNoticeNearby.add(new NamedValue("c_loginId", AppPreferences.getLoginId(apiClient3.context)));
                paramsNoticeNearby.add(new NamedValue("c_shop_code", iNoticeShopCode));
                Response httpNoticeNearby = apiClient3.executeRequest("https://crm-api.members.example/webapi/user/", paramsNoticeNearby, null, true);
                String responseNoticeNearby;
                if (httpNoticeNearby == null) {
                    responseNoticeNearby = "";
                } else {
                    try {
                        if ((apiClient3.statusCode = httpNoticeNearby.code()) == 200) {
                            apiClient3.noticeResponseBody = httpNoticeNearby.body().string();
                        } else {
                            httpNoticeNearby.close();
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    responseNoticeNearby = apiClient3.noticeResponseBody;
                }
                ret = apiClient3.statusCode;
                if (ret == 403) {
                    throw ApiException2.fromCode(ret);
                }
                n.a.a.a("feed(notice approaching shop)=mStatusCode=" + apiClient3.statusCode + " requestRet" + responseNoticeNearby);

                if (TextUtils.isEmpty(responseNoticeNearby)) {
                    n.a.a.b("feed(notice approaching shop)=null");
                    retNoticeNearby.value = -4;
                }
                return retNoticeNearby;

            case EVENT_CODE_SHOPDATA_UPDATE:
                IntHolder retShopData = new IntHolder();
                retShopData.value = 200;
                CrmApiClient apiClient2 = new CrmApiClient(this.context2);
                // searchShops returns the text parsed below and leaves statusCode on the client
                // for the 403 check.
                String xml = apiClient2.searchShops("https://crm-api.members.example/webapi/master/");

                int retCode = apiClient2.statusCode;
                if (retCode == 403) {
                    throw ApiException2.fromCode(retCode);
                }

                // An empty body, or a null list from ShopListParser, falls through to -4 without
                // touching the cache.
                if (!TextUtils.isEmpty(xml)) {
                    ShopListParser shopParser = new ShopListParser();
                    XmlPullParser shopXmlParser = apiClient2.parseXml(xml);
                    ArrayList<Shop> shopList = shopParser.parse(shopXmlParser, this.context2);
                    if (shopList != null) {
                        // 店舗データ更新
                        ShopCache shopCache = ShopCache.getInstance();
                        // Cleared before adding, so the refresh replaces the cached shops instead
                        // of merging them.
                        shopCache.resetShops();
                        for (int i = 0; i < shopList.size(); i++) {
                            String message = "[" + i + "] " + "ShopData=" + shopList.get(i);
                            shopCache.addShop(shopList.get(i));
                        }
                        // 店舗データ追加：オンラインストア
                        shopCache.addShop(new Shop("200", "ONLINE STORE", ""));
                        if (ShopCache.shopsById != null) {
                            // 店舗データをキャッシュに保存
                            ArrayList<Shop> shops = new ArrayList<Shop>(ShopCache.shopsById.values());
                            Context context = this.context2;
                            try {
                                JSONObject jsonshops = new JSONObject();
                                JSONArray jsonShoplist = new JSONArray();
                                // Produces {"ShopDataList":[...]} where shop i sits at index i of
                                // its own inner array; org.json pads earlier slots with null, so
                                // for i = 2 the inner array is [null, null, {shop}].
                                for (int i = 0; i < shops.size(); i++) {
                                    JSONArray obj = new JSONArray();
                                    Shop shop = (Shop)shops.get(i);
                                    JSONObject jsonshop = new JSONObject();
                                    jsonshop.put("ShopCode", shop.code);
                                    jsonshop.put("ShopName", shop.name);
                                    jsonshop.put("ShopLatitude", shop.latitude);
                                    jsonshop.put("ShopLongitude", shop.longitude);
                                    jsonshop.put("ShopRegion", shop.region);
                                    jsonshop.put("ShopRadius", shop.radius);
                                    jsonshop.put("ShopAccuracy", shop.accuracy);
                                    obj.put(i, jsonshop);
                                    jsonShoplist.put(obj);
                                }
                                jsonshops.put("ShopDataList", jsonShoplist);
                                // The file lands at jfile/shop_list under the app's private files
                                // directory, and FileOutputStream overwrites any earlier copy.
                                File jfdir = new File(context.getFilesDir(), "jfile");
                                if (!jfdir.isFile()) {
                                    jfdir.mkdirs();
                                }
                                File f = new File(jfdir, "shop_list");
                                FileOutputStream outputStream = new FileOutputStream(f);
                                try {
                                    // getBytes uses the platform default charset, which is UTF-8
                                    // on Android.
                                    outputStream.write(jsonshops.toString().getBytes());
                                } finally {
                                    outputStream.close();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return retShopData;
                    }
                }
                retShopData.value = -4;
                return retShopData;

        }

        // Event codes other than the four handled above return null.
        return null;
    }

}
