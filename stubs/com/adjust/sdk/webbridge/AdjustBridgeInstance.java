package com.adjust.sdk.webbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the object Adjust's web bridge puts into a WebView (see {@link AdjustBridge}). A
 * page calls {@code AdjustBridge.trackEvent(json)} with an event as JSON text:
 * {"eventToken": "abc123", "revenue": 1200, "currency": "JPY", "orderId": "...",
 * "callbackParameters": {"key": "value"}, "partnerParameters": {"key": "value"}}, every key but
 * eventToken optional, or with the bare event token. The event goes to Adjust.trackEvent.
 */
public class AdjustBridgeInstance {

    private static final String TAG = "AdjustBridge";

    AdjustBridgeInstance() {
    }

    /** Adds this object to webView's JavaScript as "AdjustBridge". */
    public void setWebView(WebView webView) {
        webView.addJavascriptInterface(this, AdjustBridge.JAVASCRIPT_NAME);
    }

    @JavascriptInterface
    public void trackEvent(String event) {
        if (event == null || event.trim().isEmpty()) {
            Log.w(TAG, "trackEvent without an event");
            return;
        }
        String text = event.trim();
        if (!text.startsWith("{")) {
            Adjust.trackEvent(new AdjustEvent(text));
            return;
        }
        try {
            Adjust.trackEvent(toAdjustEvent(new JSONObject(text)));
        } catch (JSONException e) {
            Log.w(TAG, "trackEvent: not an event: " + text, e);
        }
    }

    static AdjustEvent toAdjustEvent(JSONObject json) throws JSONException {
        AdjustEvent event = new AdjustEvent(json.getString("eventToken"));
        if (json.has("revenue")) {
            event.setRevenue(json.getDouble("revenue"), json.optString("currency", null));
        }
        if (json.has("orderId")) {
            event.setOrderId(json.getString("orderId"));
        }
        JSONObject callback = json.optJSONObject("callbackParameters");
        if (callback != null) {
            for (Iterator<String> keys = callback.keys(); keys.hasNext(); ) {
                String key = keys.next();
                event.addCallbackParameter(key, callback.getString(key));
            }
        }
        JSONObject partner = json.optJSONObject("partnerParameters");
        if (partner != null) {
            for (Iterator<String> keys = partner.keys(); keys.hasNext(); ) {
                String key = keys.next();
                event.addPartnerParameter(key, partner.getString(key));
            }
        }
        return event;
    }
}
