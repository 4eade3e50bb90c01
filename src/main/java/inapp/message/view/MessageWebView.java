/*
 * A WebView that shows message HTML, reports page events to one optional WebListener and sends
 * clicked links out to other apps. The constructor configures settings, turns off long-press and
 * haptic feedback, and installs a chrome client for progress and a web view client for page start,
 * finish, errors and URL loading. onPageStarted records currentUrl, and shouldOverrideUrlLoading
 * compares requests against it: a load of the page already shown stays in the view, while any
 * other URL is opened with a VIEW intent. Each callback checks listener for null, so the view
 * works without one.
 */
package inapp.message.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import evdenor.core.PushLog;

public class MessageWebView extends WebView {

    /**
     * Callbacks the web view forwards to its owner; onLinkClicked fires only after another
     * activity has been started for the link.
     */
    public interface WebListener {
        void onProgressChanged2(int progress);

        void onPageFinished2(String url);

        void onPageStarted2(String url, Bitmap val2);

        void onError(int errorCode, String description, String failingUrl);

        void onLinkClicked(String url);
    }

    /**
     * URL of the page most recently started. It is set in onPageStarted and stays null until the
     * first page starts, and it is used to tell a reload of the same page apart from a link.
     */
    public String currentUrl = null;

    @Nullable
    public WebListener listener;

    @SuppressLint({"SetJavaScriptEnabled"})
    public MessageWebView(Context context) {
        super(context);
        // JavaScript and DOM storage are enabled for message pages; zoom is off, and the wide
        // viewport with overview mode fits the page to the view width.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSupportZoom(false);
        getSettings().setUseWideViewPort(true);
        getSettings().setCacheMode(2);
        getSettings().setDomStorageEnabled(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the WebView's own long-press
                // handling does not run.
                return true;
            }
        });
        setHapticFeedbackEnabled(false);
        setLongClickable(false);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (listener != null) {
                    listener.onProgressChanged2(progress);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The URL is recorded before the listener is told, so shouldOverrideUrlLoading can
                // treat later requests for this URL as in-page loads.
                currentUrl = url;
                if (listener != null) {
                    listener.onPageStarted2(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished2(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onError(errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors reach the listener through the same onError as load errors, with the
                // primary SSL error as the code and a null failing URL.
                if (listener != null) {
                    listener.onError(error.getPrimaryError(), error.toString(), null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PushLog.verbose("PIOWebV sOUL u: " + url);
                PushLog.verbose("PIOWebV sOUL cu: " + currentUrl);
                // An empty or null URL is left for the WebView to handle.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                if (!TextUtils.isEmpty(currentUrl) && currentUrl.equalsIgnoreCase(url)) {
                    return false;
                }
                // Any other URL is opened by an outside activity through an ACTION_VIEW intent
                // started from the view's context.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(872415232);
                intent.addFlags(8192);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PushLog.verbose("PIOWebV sOUL No application found to handle " + url);
                    PushLog.verbose("PIOWebV sOUL " + e.getMessage());
                    return false;
                }
                // The listener hears of the link only after the activity has started, and
                // returning true stops the WebView from loading the link as well.
                if (MessageWebView.this.listener != null) {
                    MessageWebView.this.listener.onLinkClicked(url);
                }
                return true;
            }

            @Override
            @TargetApi(24)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                CharSequence description = error.getDescription();
                Uri uri = request.getUrl();
                // Errors that lack a request URL or a description are dropped rather than
                // forwarded with nulls.
                if (uri != null && description != null) {
                    int errorCode = error.getErrorCode();
                    String uriString = uri.toString();
                    String descriptionString = description.toString();
                    if (listener != null) {
                        listener.onError(errorCode, descriptionString, uriString);
                    }
                }
            }

            @Override
            @TargetApi(24)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // The request-based callback defers to the string version so both paths follow the
                // same rules; a null url or a server redirect stays in the view.
                return uri != null && !request.isRedirect() && shouldOverrideUrlLoading(view, uri.toString());
            }
        });
    }
}
