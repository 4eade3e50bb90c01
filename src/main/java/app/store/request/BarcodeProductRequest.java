/*
 * Looks up a scanned barcode in the CRM item master, then fetches a quick-view record for the item
 * code it found. From both it builds a ScanResultData with name, price, color, size, a
 * color-specific detail path, pickup URLs and a product page URL. execute runs the lookup only for
 * event code 0, with the barcode as values[1]. onSuccess and onError pass the result, or an
 * ApiException2, to the listener under ACTION_PRODUCTS_BARCODE. In the result, status 200 means no
 * failure was recorded, -4 marks an empty reply or invalid detail data, and -2 a ResultException;
 * a 403 from the master search is thrown instead.
 */
package app.store.request;

import android.content.Context;

import app.model.ColorGoodsParser;
import app.model.MemberResponse;
import app.model.RecordList;
import app.model.ResultException;
import app.model.scan.ScanResultData;
import app.net.callback.SearchListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.storage.AppPreferences;
import app.util.ApiException2;
import app.util.CommonUtils;
import app.util.NetUtilKt;

import jp.co.rentenor.crewmembersapp.activity.scan.ScanActivity;

import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BarcodeProductRequest extends CrmAuthRequest {
    /**
     * Must be a ScanActivity at run time, because both handlers cast it before calling it.
     */
    public SearchListener listener;
    public Context context;

    public BarcodeProductRequest(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Object execute(Object... values) throws ApiException2 {
        if (getEventCode(values) != 0) {
            return null;
        }
        return searchByBarcode((String) values[1]);
    }

    @Override
    public void onSuccess(Object... values) {
        switch (getEventCode(values)) {
            case 0:
                n.a.a.a("requestBarcodeData onNext()");

                if (listener != null) {
                    Object t = getResult(values);
                    ((ScanActivity) listener).notifyValue("ACTION_PRODUCTS_BARCODE", t);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Object... values) {
        Exception error = getException(values);
        switch (getEventCode(values)) {
            case 0:
                n.a.a.b("requestBarcodeData onError,, err=" + error.getMessage());

                if (listener != null) {
                    ApiException2 apiError = (error instanceof ApiException2) ? (ApiException2) error : ApiException2.networkError();
                    ((ScanActivity) listener).notifyResult("ACTION_PRODUCTS_BARCODE", apiError);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds the search_item form parameters with the stored access token and an XML column list,
     * posts them, and walks the XML reply. It then calls fetchQuickView with the item code and
     * fills the result. A missing or non-numeric item code skips the second request and leaves
     * status 200 with only the fields found in the search.
     */
    private ScanResultData searchByBarcode(String itemBarcode) throws ApiException2 {
        String json,itemJson;
        ScanResultData result = new ScanResultData();
        String name = null;
        String price = null;
        String size = null;
        String code = null, uri=null;
        String detailUrl = null;
        String color = null;
        String barcode = null;
        List<String> addList = new ArrayList<>();
        result.status = 200;
        CrmApiClient client = new CrmApiClient(context);
        // Reset to empty so that a non-200 response leaves json empty and leads to the -4 branch
        // below.
        client.responseBody = "";
        ArrayList<NamedValue> params = new ArrayList<>();
        params.add(new NamedValue("api_id", "search_item"));
        params.add(new NamedValue("client_id", "YOUR_CLIENT_ID"));
        String transactionId = CrmApiClient.getTransactionId(client.context);
        params.add(new NamedValue("client_transaction_id", "example.app.members-" + transactionId));
        String accessToken = AppPreferences.getAccessToken(client.context);
        params.add(new NamedValue("access_token", accessToken));
        params.add(new NamedValue("c_item_barcode", itemBarcode));
        // Asks for exactly the six columns that the reply parser below maps to indexes 1 through
        // 6.
        params.add(new NamedValue("xml",
                "<param><records><record><field><column>c_item_code</column></field><field><column>c_item_name</column></field><field><column>c_item_sales_price</column></field><field><column>c_v_item_color_name</column></field><field><column>c_v_item_size_name</column></field><field><column>c_item_barcode</column></field></record></records></param>"));
        Response response = client.executeRequest("https://crm-api.shop.example/webapi/master/", params, null, true);
        if (response == null) {
            json = "";
        } else {
            try {
                // The status is assigned inside the test so it is set for every non-null response,
                // and the 403 check below reads it.
                if ((client.statusCode = response.code()) == 200) {
                    client.responseBody = response.body().string();
                } else {
                    response.close();
                }
            } catch (Exception e) {
                // If reading the body fails, json falls back to the empty string set above.
                NetUtilKt.describeThrowable(e);
            }
            json = client.responseBody;
        }
        int resultCode = client.statusCode;
        // Only 403 becomes an exception; other failures show up in result.status instead.
        if(resultCode == 403){
            throw ApiException2.fromCode(resultCode);
        }

        if (json != null && !json.equals("")) {
            XmlPullParser xpp = client.parseXml(json);
            int eventType;
            String tag = "", text = "";
            // index records which column the latest column element named, so the value element
            // after it is stored in the matching field. 0 means an unrecognised column, and its
            // value is ignored.
            int depth = -1, index = 0;
            int resultTag = 0;
            try {
                eventType = xpp.getEventType();
                // Stops at the end of the document or at the closing result element at depth 1,
                // whichever comes first.
                while (eventType != XmlPullParser.END_DOCUMENT && resultTag == 0) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tag = xpp.getName();
                        depth = xpp.getDepth();
                        // Only start tags at depth 5 are examined. A column element must come
                        // before its value for the mapping to work.
                        if (depth != 2 && depth != 3 && depth != 4) {
                            if (depth == 5) {
                                if (tag.equalsIgnoreCase("column")) {
                                    index = 0;
                                    text = xpp.nextText();
                                    if (text.equalsIgnoreCase("c_item_code")) {
                                        index = 1;
                                    } else if (text.equalsIgnoreCase("c_item_name")) {
                                        index = 2;
                                    } else if (text.equalsIgnoreCase("c_item_sales_price")) {
                                        index = 3;
                                    } else if (text.equalsIgnoreCase("c_item_barcode")) {
                                        index = 4;
                                    } else if (text.equalsIgnoreCase("c_v_item_color_name")) {
                                        index = 5;
                                    } else if (text.equalsIgnoreCase("c_v_item_size_name")) {
                                        index = 6;
                                    }
                                } else if (tag.equalsIgnoreCase("value")) {
                                    text = xpp.nextText();
                                    switch (index) {
                                        case 1:
                                            // only a numeric item code is accepted
                                            if (text != null) {
                                                try {
                                                    // For example, "12345" is kept, while "A-12", or
                                                    // digits beyond the range of long, throw
                                                    // NumberFormatException and leave code unchanged,
                                                    // possibly null.
                                                    Long.parseLong(text);
                                                    code = text;
                                                } catch (NumberFormatException e) {
                                                    break;
                                                }
                                            }
                                            break;
                                        case 2:
                                            name = text;
                                            break;
                                        case 3:
                                            price = text;
                                            break;
                                        case 4:
                                            barcode = text;
                                            break;
                                        case 5:
                                            color = text;
                                            break;
                                        case 6:
                                            size = text;
                                            break;
                                    }
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("result")
                            && xpp.getDepth() == 1) {
                        resultTag = 1;
                    }
                    eventType = xpp.next();
                }//end of while
            } catch (XmlPullParserException e2) {
                // Parse errors end the scan early, but the fields gathered so far are still used.
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            }

            if (code != null && !code.equals("")) {
                // The second request runs only for a non-empty numeric code.
                itemJson = client.fetchQuickView(code);

                if (itemJson != null && !itemJson.equals("")) {
                    ColorGoodsParser cgParser = new ColorGoodsParser();
                    int i = 0;
                    try {
                        MemberResponse detailsResult = (MemberResponse) cgParser.parse(itemJson );

                        if (detailsResult != null) {
                            uri = detailsResult.reference.value;
                            List<String> values = detailsResult.header.pickupUrls;
                            List<RecordList.Record> recList;
                            recList = detailsResult.list.records;
                            // the color name may also be stored in its full-width form
                            String fullWidthColor = CommonUtils.toFullWidthKana(color);
                            // Takes the first record whose name equals the color as given or in
                            // its full-width form. If none matches, or the match has an empty
                            // value, detailUrl ends up null.
                            while (i < recList.size()) {
                                if (recList.get(i).name.equals(color) || recList.get(i).name.equals(fullWidthColor)) {
                                    detailUrl = recList.get(i).value;
                                    break;
                                }
                                i++;
                            }
                            if (i >= recList.size()) {
                                detailUrl = null;
                            } else if (detailUrl == null || detailUrl.equals("")) {
                                detailUrl = null;
                            }

                            // Pickup URLs are copied up to the first null or empty entry; later
                            // entries are dropped even if they hold text.
                            for (i = 0; i < values.size(); i++) {
                                String str = values.get(i);
                                if (str == null || str.equals("")) {
                                    break;
                                }
                                else{
                                    addList.add(str);
                                }
                            }
                        } else {
                            n.a.a.b("Json data invalid!");
                            result.status = -4;
                        }

                    } catch (ResultException e) {
                        // A ResultException from the quick-view parse gives -2, but the
                        // master-search fields are still copied below.
                        n.a.a.b("feed=null INVALID_SIZE");
                        result.status = -2;
                    }
                } else {
                    n.a.a.b("feed(goods uri(barcode))=null");
                    result.status = -4;
                }
            }
            // Copied even when the detail step failed, so a result with status -4 or -2 can still
            // carry the search values.
            result.goodsId = code;
            result.name = name;
            result.price = price;
            result.barcode = barcode;
            result.color = color;
            result.size = size;
            result.path = detailUrl;
            // Cleared first so the result holds only this lookup's URLs.
            result.infos.clear();
            for (int i = 0; i < addList.size(); i++) {
                String str = addList.get(i);
                if (str != null || !str.equals("")) {
                    result.infos.add(str);
                }
            }
            // Stays null unless the quick-view reply gave a non-empty reference value, which is
            // then appended to the fixed store host.
            result.url = null;
            if (uri != null && !uri.equals(""))
                result.url = "http://store.shop.example" + uri;
        } else {
            n.a.a.b("feed(barcode data)=null");
            result.status = -4;
        }

        return result;
    }
}
