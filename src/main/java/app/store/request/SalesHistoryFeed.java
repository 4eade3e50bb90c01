/*
 * Runs two CRM calls chosen by event code and stores their results in HistoryManager's static
 * fields, which every instance shares. execute returns a list of SortKey (event 0) or the parsed
 * check-in list (event 1), and any other code returns null. onSuccess writes event 0 into the
 * shared caches itself but leaves event 1 to callback. initCaches replaces those caches wholesale,
 * while onSuccess refills sortKeys in place.
 */
package app.store.request;

import android.content.Context;
import android.text.TextUtils;

import app.data.HistoryManager;
import app.data.ShopCache;
import app.model.CheckInXmlParser;
import app.net.crm.CrmApiClient;
import app.net.crm.NamedValue;
import app.shop.Shop;
import app.util.ApiException2;

import i.a.a.a.g.sort.CheckInRecord;
import i.a.a.a.g.sort.SortKey;
import i.a.a.a.g.sort.SortedEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The member's history for My Page. Event 0 loads the dates that have history (CRM
 * "search_history_date", column c_history_date) into HistoryManager.sortKeys, newest first, and
 * reports ACTION_HISTORY_DATE. Event 1 (from, to) loads the check-in records of that date range
 * (CRM "search_check_in_history", read by {@link CheckInXmlParser}), merges them into the
 * callback's cache and reports ACTION_HISTORY.
 */
public class SalesHistoryFeed extends CrmAuthRequest {

    /**
     * When null, event 0 still updates the static caches but event 1 results are dropped.
     */
    public HistoryManager callback;

    public SalesHistoryFeed(Context context) {
        super(context);
    }

    /** Empties the shared history caches (before a full reload). */
    public static void initCaches() {
        // New objects are assigned rather than the old ones cleared, so anyone still holding the
        // previous lists keeps their old contents.
        HistoryManager.historyItemsCache = new ArrayList<SortedEntry>();
        HistoryManager.sortKeys = new ArrayList<SortKey>();
        HistoryManager.storeNames = new HashMap<String, String>();
        HistoryManager.historyGroupsCache = new ArrayList<CheckInRecord>();
    }

    @Override
    public Object execute(Object... args) throws ApiException2 {
        CrmApiClient client = new CrmApiClient(context);
        switch (getEventCode(args)) {
            case 0: {
                List<NamedValue> params = client.memberParams("search_history_date");
                params.add(new NamedValue("xml", CrmApiClient.xmlColumns("c_history_date")));
                String body = postMemberCall(client, CrmApiClient.USER_URL, params);
                // Unlike the credit call, the status code is only logged; every empty reply
                // becomes a network failure.
                if (TextUtils.isEmpty(body)) {
                    n.a.a.b("feed(history date)=null status=" + client.statusCode);
                    throw ApiException2.networkFailure();
                }
                ArrayList<SortKey> dates = new ArrayList<>();
                // Records with a missing or empty date are skipped, so three records with one
                // blank date give two keys.
                for (Map<String, String> record : client.parseRecords(body)) {
                    String date = record.get("c_history_date");
                    if (!TextUtils.isEmpty(date)) {
                        SortKey key = new SortKey();
                        key.key = date;
                        dates.add(key);
                    }
                }
                // SortKey orders newest first
                Collections.sort(dates);
                return dates;
            }
            case 1: {
                List<NamedValue> params = client.memberParams("search_check_in_history");
                // The range bounds are taken from args[1] and args[2] as strings and sent
                // unchanged.
                params.add(new NamedValue("c_from_date", (String) args[1]));
                params.add(new NamedValue("c_to_date", (String) args[2]));
                params.add(new NamedValue("xml", CrmApiClient.xmlColumns(
                        "c_v_check_in_shop", "c_check_in_regist_dtime", "c_check_in_add_point",
                        "c_check_in_fair", "c_check_in_stamp_kind", "c_check_in_unused_stamp",
                        "c_check_in_gmo_shop_name", "c_check_in_gmo_point")));
                String body = postMemberCall(client, CrmApiClient.USER_URL, params);
                if (TextUtils.isEmpty(body)) {
                    n.a.a.b("feed(check-in history)=null status=" + client.statusCode);
                    throw ApiException2.networkFailure();
                }
                return new CheckInXmlParser().parseRecords(client.parseXml(body));
            }
            default:
                return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object... args) {
        switch (getEventCode(args)) {
            case 0:
                // Cleared and refilled in place, so code that kept a reference to this list sees
                // the new dates.
                if (HistoryManager.sortKeys == null) {
                    HistoryManager.sortKeys = new ArrayList<>();
                }
                HistoryManager.sortKeys.clear();
                HistoryManager.sortKeys.addAll((List<SortKey>) getResult(args));
                // the check-ins name their store by code; the list shows the names the shop list has
                if (HistoryManager.storeNames != null && ShopCache.shopsById != null) {
                    // Runs only once initCaches has created storeNames; shops sharing a code
                    // overwrite one another, the last one iterated winning.
                    for (Shop shop : ShopCache.shopsById.values()) {
                        HistoryManager.storeNames.put(shop.code, shop.name);
                    }
                }
                if (callback != null) {
                    callback.notifyValue("ACTION_HISTORY_DATE", getResult(args));
                }
                break;
            case 1:
                if (callback != null) {
                    // Merging comes before the notification, so whoever reacts to ACTION_HISTORY
                    // finds the cache already updated.
                    callback.mergeHistoryItems((List<CheckInRecord>) getResult(args));
                    callback.notifyValue("ACTION_HISTORY", getResult(args));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Object... args) {
        Exception e = getException(args);
        // Every event code other than 0 is reported as ACTION_HISTORY.
        String action = getEventCode(args) == 0 ? "ACTION_HISTORY_DATE" : "ACTION_HISTORY";
        n.a.a.b(action + " onError,, err=" + e.getMessage());
        if (callback != null) {
            // Any exception that is not ApiException2 is turned into networkError before it
            // reaches callback.
            callback.notifyResult(action, e instanceof ApiException2 ? (ApiException2) e : ApiException2.networkError());
        }
    }
}
