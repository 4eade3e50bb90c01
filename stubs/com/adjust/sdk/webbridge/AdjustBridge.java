package com.adjust.sdk.webbridge;

import android.webkit.WebView;

/**
 * Stand-in for Adjust's web bridge (com.adjust.sdk:adjust-android-webbridge), which no registry
 * serves: it lets the pages of the app's WebViews hand events to the served Adjust SDK.
 * {@link #setWebView} registers the default {@link AdjustBridgeInstance} on the WebView as the
 * JavaScript object "AdjustBridge"; see there for what a page calls.
 */
public final class AdjustBridge {

    /** Name of the JavaScript object the pages call. */
    public static final String JAVASCRIPT_NAME = "AdjustBridge";

    private static AdjustBridgeInstance defaultInstance;

    private AdjustBridge() {
    }

    public static synchronized AdjustBridgeInstance getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new AdjustBridgeInstance();
        }
        return defaultInstance;
    }

    /** Registers the default instance on webView; it is reachable from the next page loaded. */
    public static void setWebView(WebView webView) {
        getDefaultInstance().setWebView(webView);
    }
}
