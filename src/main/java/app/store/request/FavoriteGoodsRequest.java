package app.store.request;

import android.content.Context;
import android.text.TextUtils;

import app.coordinate.model.FilterRequest;
import app.coordinate.model.SkuDetail;
import app.data.GoodsFavoriteManager;
import app.model.FavoriteXmlParser;
import app.net.callback.ChangeListener;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.storage.AppPreferences;
import app.util.ApiException2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The member's favourite goods in the CRM (user/ API), one event each:
 * <ul>
 * <li>0 query (arg: the update type that caused it): api_id "search_favorite"; the records are
 * parsed with FavoriteXmlParser and replace GoodsFavoriteManager's cache and list. Reported as
 * ACTION_FAVORITE_QUERY with the update type.</li>
 * <li>1 insert (arg: SkuDetail with goods, colour, size and JAN code): api_id "insert_favorite".
 * Reported as ACTION_FAVORITE_INSERT with the item.</li>
 * <li>2 delete (arg: FilterRequest whose id is the favourite id, value the goods code, srcShop the
 * JAN code): api_id "delete_favorite". Reported as ACTION_FAVORITE_DELETE with the favourite
 * id.</li>
 * </ul>
 * A 403 reply throws, so CrmAuthRequest logs in again and repeats the event once; any other
 * reply than 200 is an error for the listener.
 */
public class FavoriteGoodsRequest extends CrmAuthRequest {

    public static final int EVENT_QUERY = 0;
    public static final int EVENT_INSERT = 1;
    public static final int EVENT_DELETE = 2;

    /** The columns of a favourite record, as FavoriteXmlParser reads them. */
    public static final String[] COLUMNS = {
            "c_favorite_id", "c_favorite_item_code", "c_v_favorite_item_name",
            "c_favorite_color_code", "c_v_favorite_color_name",
            "c_favorite_size_code", "c_v_favorite_size_name", "c_favorite_jan_code"};

    /** GoodsFavoriteManager while the favourites are in use; null drops the results. */
    public ChangeListener listener;

    public FavoriteGoodsRequest(Context context) {
        super(context);
    }

    @Override
    public Object execute(Object... params) throws Exception {
        int event = getEventCode(params);
        CrmApiClient client = new CrmApiClient(context);
        String body;
        switch (event) {
            case EVENT_QUERY:
                body = post(client, "search_favorite", CrmApiClient.xmlColumns(COLUMNS));
                ArrayList<SkuDetail> records = new FavoriteXmlParser().parseRecords(client.parseXml(body));
                n.a.a.a("FavoriteGoods-DBG query records=" + records.size());
                return records;

            case EVENT_INSERT: {
                SkuDetail item = (SkuDetail) params[1];
                post(client, "insert_favorite", CrmApiClient.xmlRecord(
                        "c_favorite_item_code", item.itemCode,
                        "c_favorite_color_code", item.colorCode,
                        "c_favorite_size_code", item.sizeCode,
                        "c_favorite_jan_code", item.janCode));
                return item;
            }

            case EVENT_DELETE: {
                FilterRequest filter = (FilterRequest) params[1];
                post(client, "delete_favorite", CrmApiClient.xmlRecord(
                        "c_favorite_id", filter.id,
                        "c_favorite_item_code", filter.value,
                        "c_favorite_jan_code", filter.srcShop));
                return filter;
            }

            default:
                return null;
        }
    }

    /**
     * Sends one favourite call for the member and returns the reply body. Throws an ApiException2
     * for any status but 200 (403 makes the base class log in again).
     */
    public String post(CrmApiClient client, String apiId, String xml) throws ApiException2 {
        List<NamedValue> params = new ArrayList<>();
        params.add(new NamedValue("api_id", apiId));
        params.add(new NamedValue("client_id", CrmApiClient.CLIENT_ID));
        params.add(new NamedValue("client_transaction_id",
                CrmApiClient.TRANSACTION_PREFIX + CrmApiClient.getTransactionId(context)));
        params.add(new NamedValue("access_token", AppPreferences.getAccessToken(client.appContext)));
        params.add(new NamedValue("c_loginId", AppPreferences.getLoginId(client.appContext)));
        params.add(new NamedValue("xml", xml));
        String body = client.readBody(client.executeRequest(CrmApiClient.USER_URL, params, null, true));
        if (client.statusCode != 200) {
            n.a.a.b("FavoriteGoods-DBG " + apiId + " status=" + client.statusCode);
            throw client.statusCode == 0 ? ApiException2.networkError()
                    : ApiException2.fromHttpStatus(client.statusCode);
        }
        return body;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object... params) {
        int event = getEventCode(params);
        Object result = getResult(params);
        switch (event) {
            case EVENT_QUERY: {
                // The cache is replaced even without a listener, so the next reader sees the
                // member's current favourites.
                GoodsFavoriteManager manager = GoodsFavoriteManager.getInstance();
                if (GoodsFavoriteManager.goodsCache == null) {
                    GoodsFavoriteManager.goodsCache = new HashMap<>();
                }
                if (GoodsFavoriteManager.goodsList == null) {
                    GoodsFavoriteManager.goodsList = new ArrayList<>();
                }
                manager.clearCache();
                int position = 0;
                for (SkuDetail detail : (ArrayList<SkuDetail>) result) {
                    detail.position = position++;
                    manager.cacheGoods(detail);
                }
                if (listener != null) {
                    Object updateType = params.length > 2 ? params[1] : null;
                    listener.notifyValue("ACTION_FAVORITE_QUERY",
                            updateType instanceof String ? updateType : "");
                }
                break;
            }
            case EVENT_INSERT:
                if (listener != null) {
                    listener.notifyValue("ACTION_FAVORITE_INSERT", result);
                }
                break;
            case EVENT_DELETE:
                if (listener != null) {
                    // the favourite's id: the lists (FavoriteFragment's result listener) drop it by that id
                    listener.notifyValue("ACTION_FAVORITE_DELETE", ((FilterRequest) result).id);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Object... params) {
        int event = getEventCode(params);
        Exception e = getException(params);
        n.a.a.b("FavoriteGoods-DBG event " + event + " onError,, err=" + e.getMessage());
        if (listener == null) {
            return;
        }
        ApiException2 error = e instanceof ApiException2 ? (ApiException2) e : ApiException2.defaultError();
        String action = event == EVENT_QUERY ? "ACTION_FAVORITE_QUERY"
                : event == EVENT_INSERT ? "ACTION_FAVORITE_INSERT"
                : event == EVENT_DELETE ? "ACTION_FAVORITE_DELETE" : null;
        if (!TextUtils.isEmpty(action)) {
            listener.notifyResult(action, error);
        }
    }
}
