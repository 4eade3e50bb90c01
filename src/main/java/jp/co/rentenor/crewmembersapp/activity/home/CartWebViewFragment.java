/*
 * Shows the cart inside a WebView, signs the user in automatically with the stored ID and
 * password, then loads the cart page and passes its session cookie to the rest of the app.
 * onCreateView reads the start URL, clears cookies and keeps the inflater; initWebView, which
 * needs those, builds the toolbar and WebView and starts the first load. CartWebViewClient drives
 * the sign-in chain in onPageFinished by matching each finished URL, using the shared fields
 * loginStep, pendingUrl and initialUrl, and swaps the progress overlay and toolbar buttons as
 * pages start and finish. A load error shows an error view and, on the cart tab, a
 * RetryDialogFragment. handleUrl decides which links the app handles itself instead of letting the
 * WebView load them.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adjust.sdk.webbridge.AdjustBridge;

import app.callback.BannerHost;
import app.callback.ScreenStateListener;
import app.cart.listeners.CartWebViewOkListener;
import app.cart.listeners.LoadFinishHandler;
import app.storage.AppPreferences;
import app.util.CommonUtils;
import app.util.UrlUtils;

import java.util.Map;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomWebView;
import jp.co.rentenor.crewmembersapp.widget.GlobalNavi;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

import n.a.a;

/**
 * カートWebViewの親フラグメント
 */

public class CartWebViewFragment extends RenteNorFragment implements ScreenStateListener, BannerHost {

    /**
     * Chooses which label showOverlay shows beside the spinner: purchase shows the purchase text,
     * fitting shows the fitting text with an ellipsis, and none shows only the spinner.
     */
    public enum ProgressState {
        purchase,
        fitting,
        none
    }

    /**
     * Created in initWebView and destroyed and set to null in onDetach, so the client's null check
     * in onPageFinished can drop callbacks that arrive after detach.
     */
    public CustomWebView webView;

    /**
     * Receives toolbarLayout, which holds the WebView, in initWebView; onDetach empties it before
     * destroying the WebView.
     */
    public LinearLayout webViewContainer;
    /**
     * Inflated once with no parent in onCreateView; showOverlay attaches it to progressContainer
     * and hideProgress detaches it again.
     */
    public LinearLayout progressView = null;
    public FrameLayout progressContainer = null;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public View toolbarView;
    public RelativeLayout toolbarLayout = null;
    public View prevButton;
    public View nextButton;
    public View reloadButton;
    public View stopButton;
    public View closeButton;
    public View prevIcon;
    public View nextIcon;
    /**
     * Read from the BUNDLE_URL argument. When this page finishes, the client extracts the cart
     * session, and after the members login it returns here.
     */
    public String initialUrl;
    /**
     * A URL to load once the cart page has finished; it is cleared right after use, and the empty
     * string means nothing is queued.
     */
    public String pendingUrl = "";
    /**
     * Set to true when a members or sessions page other than a sign-in page finishes.
     */
    public boolean loginCompleted = false;
    public boolean initialPageLoading = false;
    /**
     * Callback of the current file chooser request; a new request first answers the old one with
     * null so that page is not left waiting.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * URI returned by CommonUtils.launchImageCapture when camera permission is already granted.
     */
    public Uri cameraImageUri;
    public boolean errorShown;
    /**
     * Inflater kept from onCreateView; initWebView and createRetryDialog inflate with it, so both
     * depend on onCreateView having run.
     */
    public LayoutInflater layoutInflater2;
    public ProgressState progressState;
    /**
     * onPageFinished compares it with 1 to decide whether the cart page needs a store login, and
     * sets it to 2 once the store sign-in form is submitted.
     */
    public int loginStep = 0;
    public Map<String, String> valueMap;
    /**
     * Retry画面用DialogFragment
     */
    public static class RetryDialogFragment extends DialogFragment {

        /**
         * Builds the dialog from the target fragment set by the error handler; createRetryDialog
         * returns null if that fragment is no longer attached to an activity.
         */
        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            int pos = this.getArguments().getInt("BUNDLE_POSITION");
            return createRetryDialog((CartWebViewFragment) getTargetFragment());
        }

        /**
         * Only a CartWebViewFragment is accepted as target; null or any other fragment returns
         * without calling super, so no target is stored.
         */
        @Override
        public void setTargetFragment(Fragment fragment, int code) {
            if ((fragment == null) || !(fragment instanceof CartWebViewFragment)) {
                String msg = "invalid target fragment == " + fragment;
                return;
            }

            super.setTargetFragment(fragment, code);
        }
    }

    /**
     * Sets up only the containers and the progress view; the WebView itself is built later by
     * initWebView with the inflater kept here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle argument = this.getArguments();
        initialUrl = argument.getString("BUNDLE_URL");

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        webViewContainer = (LinearLayout) rootView.findViewById(R.id.webview_container);

        layoutInflater2 = inflater;
        progressView = (LinearLayout) inflater.inflate(R.layout.view_progress, null);
        progressContainer = (FrameLayout) rootView.findViewById(R.id.progress_container);

        final Context context = getContext();
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every cookie with no completion callback and then flushes, so the sign-in chain
        // starts without an earlier session.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();

        rootView.findViewById(R.id.refresh_button).setVisibility(View.GONE);
        rootView.findViewById(R.id.scannizeButton).setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Removes the views before destroying the WebView. Setting the field to null is what the
     * client's onPageFinished checks to ignore late callbacks.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        webViewContainer.removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_web_viewer;
    }

    /**
     * Acts only while the cart tab is current; otherwise it returns without changes. It hides the
     * toolbar state and navigation through the activity.
     */
    @Override
    public void setPanelVisible(boolean visible) {
        GlobalNavi.Tab currentItem = getNanoActivity().currentTab();
        if (currentItem != GlobalNavi.Tab.CART) {
            String message = "no show current item=" + currentItem;
            return;
        }

        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, false);
    }

    @Override
    public void onAction() {
    }

    /**
     * Does not touch the WebView; like setPanelVisible, it only resets the toolbar and navigation
     * state while the cart tab is current.
     */
    @Override
    public void reload() {
        GlobalNavi.Tab currentItem = getNanoActivity().currentTab();
        if (currentItem != GlobalNavi.Tab.CART) {
            String message = "no show current item=" + currentItem;
            return;
        }

        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, false);
    }

    @Override
    public void loadPage(String urlString, String appLinkAction) {
    }

    /**
     * Inflates the toolbar layout that contains the WebView, wires its buttons, configures the
     * settings and clients, attaches it to webViewContainer and then loads urlString. The order
     * matters: the WebViewClient must be set before loadUrl so the first page's callbacks reach
     * CartWebViewClient.
     */
    public final void initWebView(String urlString) {
        toolbarLayout = (RelativeLayout) layoutInflater2.inflate(R.layout.view_web_viewer_toolbar, null);
        toolbarView = toolbarLayout.findViewById(R.id.post_toolbar);

        prevButton = toolbarLayout.findViewById(R.id.prev_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "mPrevButtom.onClick(" + view + ")";
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        // Back and forward start disabled; updateToolbarButtons enables them from the history
        // after a page finishes, and onPageStarted disables them again.
        prevButton.setEnabled(false);
        prevIcon = toolbarLayout.findViewById(R.id.prev_icon);
        CommonUtils.setViewEnabled(prevIcon, false);
        nextButton = toolbarLayout.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "mNextButtom.onClick(" + view + ")";
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        nextButton.setEnabled(false);
        nextIcon = toolbarLayout.findViewById(R.id.next_icon);
        CommonUtils.setViewEnabled(nextIcon, false);

        reloadButton = toolbarLayout.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "mReloadButtom.onClick(" + view + ")";
                webView.reload();
            }
        });
        // Reload stays hidden while a page loads; onPageStarted shows the stop button, and
        // updateToolbarButtons shows reload again.
        reloadButton.setEnabled(false);
        reloadButton.setVisibility(View.GONE);

        stopButton = toolbarLayout.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "mStopButtom.onClick(" + view + ")";
                webView.stopLoading();
            }
        });
        stopButton.setEnabled(false);
        closeButton = toolbarLayout.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buttonClickLocked ignores repeated taps, so one close does not trigger several back
                // presses.
                if (buttonClickLocked) {
                    return;
                }
                lockButtonClick();
                goBack(CartWebViewFragment.this);
            }
        });
        // Enabled later by updateToolbarButtons or by the load-error handler.
        closeButton.setEnabled(false);

        webView = (CustomWebView) toolbarLayout.findViewById(R.id.web_view);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Compatibility mode lets HTTPS pages load some HTTP subresources such as images instead
        // of blocking all mixed content.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String systemAgent = webView.getSettings().getUserAgentString();
        String appendAgent = " ShopAppAndroid";

        // The suffix is appended to the system user agent rather than replacing it, so the default
        // browser tokens stay in every request.
        webView.getSettings().setUserAgentString(systemAgent + appendAgent);
        // JavaScript is required for the javascript: URLs that fill and submit the sign-in forms,
        // and for the AdjustBridge interface added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true); // コンテンツを全て表示する
        webView.getSettings().setUseWideViewPort(true); // viewportメタタグをWebViewで再現
        webView.getSettings().setDomStorageEnabled(true);
        // The WebView does not offer to store form passwords; the credentials come from
        // AppPreferences instead.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Starts at 100 percent zoom; wide viewport and overview mode above then fit the page's
        // own viewport.
        webView.setInitialScale(100);

        // The layout, WebView included, starts hidden. In this file only onReceivedError makes it
        // visible, and showOverlay checks this GONE state to drop the progress top margin.
        toolbarLayout.setVisibility(View.GONE);
        webView.setWebViewClient(new CartWebViewClient());

        // Exposes the Adjust bridge object to page scripts under the name AdjustBridge; setWebView
        // below gives the bridge the same WebView.
        webView.addJavascriptInterface(AdjustBridge.getDefaultInstance(), "AdjustBridge");
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                a.a("WebChromeClient onRequestFocus progress=%d", progress);
            }

            // Returning true tells the WebView the app will answer later through filePathCallback.
            // Without camera permission it asks for camera and storage permission with request
            // code 19; with permission it starts image capture and keeps the returned URI.
            public boolean onShowFileChooser
                    (WebView webView, ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = filePathCallbacks;
                if (!CommonUtils.hasCameraPermission(getNanoActivity())) {
                    getNanoActivity().permissionRequester.requestPermissions(19, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    cameraImageUri = CommonUtils.launchImageCapture(getNanoActivity());
                }

                return true;
            }

            // These handlers keep the default WebChromeClient behavior by calling super after
            // passing the event details on.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                a.a("WebChromeClient onConsoleMessage msg:%s", consoleMessage != null ? consoleMessage.message() : "");
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                a.a("WebChromeClient onJsAlert url:%s msg:%s result:%s", url, message, result != null ? result.toString() : "");
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                a.a("WebChromeClient onJsBeforeUnload url:%s msg:%s result:%s", url, message, result != null ? result.toString() : "");
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                a.a("WebChromeClient onJsConfirm url:%s msg:%s result:%s", url, message, result != null ? result.toString() : "");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defValue, JsPromptResult result) {
                a.a("WebChromeClient onJsPrompt url:%s msg:%s defVal:%s result:%s", url, message, defValue, result != null ? result.toString() : "");
                return super.onJsPrompt(view, url, message, defValue, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                a.a("WebChromeClient onShowCustomView callback:%s", callback != null ? callback.toString() : "");
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onRequestFocus(WebView view) {
                a.a("WebChromeClient onRequestFocus");
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                a.a("WebChromeClient onReceivedTitle title=%s", title);
                super.onReceivedTitle(view, title);
            }
        });

        // Added to the container before loading, so the WebView is in the view tree when the first
        // callbacks arrive.
        webViewContainer.addView(toolbarLayout);

        a.a("Cart-DBG urlString=%s", urlString);
        // Starts the chain handled by CartWebViewClient; urlString may differ from initialUrl,
        // which the client uses for its later checks.
        webView.loadUrl(urlString);

        AdjustBridge.setWebView(webView);
    }

    /**
     * Hands closing to the activity's back handling; both the close button and the close URL
     * scheme go through here.
     */
    public static void goBack(CartWebViewFragment fragment) {
        fragment.getNanoActivity().onBackPressed();
    }

    /**
     * Called after a page finishes: reload replaces stop and close is enabled. Back stays disabled
     * on the cart page even when history exists, because the history behind it holds the sign-in
     * pages loaded before it.
     */
    public static void updateToolbarButtons(CartWebViewFragment fragment) {
        fragment.reloadButton.setEnabled(true);
        fragment.reloadButton.setVisibility(View.VISIBLE);
        fragment.stopButton.setEnabled(false);
        fragment.stopButton.setVisibility(View.GONE);
        fragment.closeButton.setEnabled(true);
        boolean cartPage = TextUtils.equals("https://shop.example/jp/cart/cart.aspx", fragment.webView.getUrl());
        fragment.prevButton.setEnabled(fragment.webView.canGoBack() && !cartPage);
        fragment.nextButton.setEnabled(fragment.webView.canGoForward());
        CommonUtils.setViewEnabled(fragment.prevIcon, fragment.webView.canGoBack() && !cartPage);
        CommonUtils.setViewEnabled(fragment.nextIcon, fragment.webView.canGoForward());
    }

    /**
     * Returns null when the fragment is not attached to an activity. Otherwise the dialog cannot
     * be cancelled by back or an outside tap, so it closes only through OK, which
     * CartWebViewOkListener handles.
     */
    public static Dialog createRetryDialog(CartWebViewFragment fragment) {

        AlertDialog dlgMsg = null;
        if (fragment.getActivity() != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
            View dialogView = fragment.layoutInflater2.inflate(R.layout.dialog_contents, null);
            ((TextView) dialogView.findViewById(R.id.dialogMsgTxt)).setText(R.string.err_010);
            dialog.setView(dialogView);
            dialog.setPositiveButton(R.string.btn_Ok, new CartWebViewOkListener(fragment));
            dlgMsg = dialog.create();
            dlgMsg.setCancelable(false);
            dlgMsg.setCanceledOnTouchOutside(false);
        }
        return dlgMsg;
    }

    /**
     * Finds the dialog by the class-name tag that the error handler uses when showing it; does
     * nothing if no dialog is shown.
     */
    public static void dismissRetryDialog(CartWebViewFragment fragment) {
        DialogFragment dialogFragment =
                (DialogFragment) fragment.getFragmentManager().findFragmentByTag(RetryDialogFragment.class.getName());
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Runs the sign-in chain by matching each finished URL against the sign-in pages, the members
     * and sessions paths and the cart page, and toggles the overlay and toolbar around each load.
     */
    public class CartWebViewClient extends WebViewClient {
        /** The fragment this client loads pages for (read by LoadFinishHandler). */
        public final CartWebViewFragment fragment = CartWebViewFragment.this;
        /**
         * Makes sure the store login page is requested only once per pass through the cart page;
         * it is reset when the cart page finishes without needing a store login.
         */
        public boolean storeLoginRequested = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            a.a("Cart-DBG onPageStarted url=%s", url);

            // initialPageLoading is cleared only when the start URL itself begins loading, not
            // when the redirects before it do.
            if (url.equals(initialUrl)) {
                initialPageLoading = false;
            }

            reloadButton.setEnabled(false);
            reloadButton.setVisibility(View.GONE);
            stopButton.setEnabled(true);
            stopButton.setVisibility(View.VISIBLE);
            prevButton.setEnabled(false);
            CommonUtils.setViewEnabled(prevIcon, false);
            nextButton.setEnabled(false);
            CommonUtils.setViewEnabled(nextIcon, false);
            // Every page start shows the overlay, but only the final else branch of onPageFinished
            // hides it; the sign-in and cart branches leave it to later loads or to
            // LoadFinishHandler.
            showOverlay();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            a.a("Cart-DBG seq1 onPageFinished url=%s", url);

            // The WebView may be destroyed by onDetach while a load is still running.
            if (webView == null) {
                a.b("Cart-DBG webview already closed");
                return;
            }

            if (getActivity() == null) {
                a.b("Cart-DBG activity already finished");
                return;
            }

            // Only cookie names are passed on: the split with limit 2 keeps the part before the
            // first '=', so "a=b=c" gives "a".
            if (TextUtils.isEmpty(CookieManager.getInstance().getCookie(url))) {
                a.a("Cart-DBG getCookie() empty");
            } else {
                for (String cookie : CookieManager.getInstance().getCookie(url).split(";")) {
                    a.a("Cart-DBG cookie=%s", cookie.split("=", 2)[0]);
                }
            }

            // The exact sign-in URLs must be tested before the "/members" and "/sessions" substring
            // test below, because they also contain "/sessions" or "/members" (the host) and would
            // otherwise be treated as a completed login. The stored ID and password are filled into
            // the form and submitted by a javascript: URL, which needs JavaScript enabled in
            // initWebView.
            if (url.equals("https://members.example/app/sessions/sign_in")) {
                // AppPreferences is read with the activity as its context, so the form is not
                // filled once the fragment is detached.
                if (getActivity() != null) {
                    // Both values go through escapeJs so that a quote or backslash in the ID or
                    // password stays inside the single-quoted JavaScript literal.
                    String js = String.format("javascript:document.forms[0].login_form_login_id.value='%s';" +
                            "document.forms[0].login_form_password.value='%s';" +
                            "document.forms[0].submit();", escapeJs(AppPreferences.getLoginId(getActivity())),
                            escapeJs(AppPreferences.getPassword(getActivity())));
                    a.a("Cart-DBG seq2 crew members login");
                    webView.loadUrl(js);
                }
            } else if (url.equals("https://members.example/store/sign_in")) {
                a.a("Cart-DBG seq5 crew store receive redirect.");

                String js = String.format("javascript:document.getElementById('sign-in-id').value='%s';" +
                        "document.getElementById('sign-in-password').value='%s';" +
                        "document.forms[0].submit();",
                        escapeJs(AppPreferences.getLoginId(getContext())), escapeJs(AppPreferences.getPassword(getContext())));

                a.a("Cart-DBG seq6 crew store login");
                webView.loadUrl(js);
                // Marks the store login as submitted, so loginStep is no longer 1 and the cart
                // page will not request the store login again.
                loginStep = 2;
            } else if (url.contains("/members") || url.contains("/sessions")) {
                a.a("Cart-DBG seq3  crew members login complete");
                webView.loadUrl(initialUrl);
                updateToolbarButtons(CartWebViewFragment.this);
                loginCompleted = true;
            } else if (url.equals(initialUrl)) {
                //Session IDとKeyを取得する
                if (!TextUtils.isEmpty(CookieManager.getInstance().getCookie(url))) {
                    String targetCookie;

                    String session = "";
                    String sessionKey = "";

                    // For a cookie " nano=Session=abc&Key=xyz", the session is the text between
                    // the marker and the first '&' ("abc"), and the key is everything after "Key="
                    // ("xyz"). Only the first matching cookie is broadcast, because of the break.
                    for (String cookie : CookieManager.getInstance().getCookie(url).split(";")) {
                        String cartSession = "nano=Session=";
                        int sIdx = cookie.indexOf(cartSession);
                        int bIdx = cookie.indexOf("&");
                        int kIdx = cookie.indexOf("Key=");
                        if (sIdx >= 0 && bIdx >= 0 && kIdx >= 0) {
                            targetCookie = cookie;
                            if (null != targetCookie) {
                                int sessionIndex = targetCookie.indexOf(cartSession);
                                int keyIndex = targetCookie.indexOf("Key=");
                                session = targetCookie.substring(sessionIndex + cartSession.length(), targetCookie.indexOf("&"));
                                sessionKey = targetCookie.substring(keyIndex + "Key=".length());

                                Intent intent = new Intent();
                                intent.setAction("GET_CART_SESSION");
                                intent.putExtra("EXTRA_CART_SESSION", session);
                                intent.putExtra("EXTRA_CART_SESSION_KEY", sessionKey);
                                // Sent as a local broadcast with action GET_CART_SESSION, so only
                                // receivers inside this app process get the session values.
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                break;
                            }
                        }
                    }
                }
                // Loads the store login page once; the store sign-in branch above then fills and
                // submits its form.
                if (1 == loginStep && !storeLoginRequested) {
                    a.a("Cart-DBG seq4 needs store login.");
                    webView.loadUrl("https://shop.example/jp/cart/cartlogin.aspx");
                    storeLoginRequested = true;
                } else {
                    a.a("Cart-DBG seq7 loadfinish");
                    if (!pendingUrl.isEmpty()) {
                        webView.loadUrl(pendingUrl);
                        pendingUrl = "";
                    }
                    // Posted with a one-second delay; the handler is given this client and reads
                    // its fragment field.
                    LoadFinishHandler handler = new LoadFinishHandler(this);
                    handler.sendEmptyMessageDelayed(0, 1000);
                    // Reset so that a later pass through the cart page can request the store login
                    // again.
                    storeLoginRequested = false;
                }
            } else {
                // Pages outside the sign-in chain and the cart page just end the overlay and
                // update the navigation buttons.
                hideProgress();
                updateToolbarButtons(CartWebViewFragment.this);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            a.b("Cart-DBG onReceivedError code:%d desc:%s url:%s", errorCode, description, failingUrl);
            // Handler is created on the callback's thread, the UI thread for WebViewClient calls,
            // so the views can be changed after the 500 ms delay.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The error view and the toolbar layout are shown and close is enabled before
                    // the tab check, so they appear even when the dialog is skipped.
                    FrameLayout map2mapLayout = (FrameLayout) toolbarLayout.findViewById(R.id.map2mapLayout);
                    map2mapLayout.setVisibility(View.VISIBLE);

                    toolbarLayout.setVisibility(View.VISIBLE);
                    closeButton.setEnabled(true);
                    errorShown = true;
                    hideProgress();

                    // The retry dialog is shown only while the cart tab is current.
                    GlobalNavi.Tab currentItem = getNanoActivity().currentTab();
                    if (currentItem != GlobalNavi.Tab.CART) {
                        a.f("Cart-DBG no show current item=" + currentItem);
                        return;
                    }

                    final Fragment owner = CartWebViewFragment.this;
                    final FragmentManager fragmentManager = owner.getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // An existing retry dialog is removed in the same transaction as the new one
                    // is added, so at most one is on screen; the back-stack entry lets back remove
                    // it.
                    Fragment targetDialog = fragmentManager.findFragmentByTag(RetryDialogFragment.class.getName());
                    if (targetDialog != null) {
                        transaction.remove(targetDialog);
                    }
                    transaction.addToBackStack(null);

                    RetryDialogFragment dialogFragment = new RetryDialogFragment();
                    Bundle retryArgument = new Bundle();
                    dialogFragment.setArguments(retryArgument);
                    // Sets this fragment as target so onCreateDialog can build the dialog from it;
                    // the class-name tag matches the one dismissRetryDialog looks up.
                    dialogFragment.setTargetFragment(owner, 0);
                    dialogFragment.show(transaction, RetryDialogFragment.class.getName());

                }
            };
            handler.sendEmptyMessageDelayed(0, 500);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            a.a("Cart-DBG onReceivedHttpAuthRequest host:%s realm:%s", host, realm);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            a.a("Cart-DBG onReceivedHttpError request:%s response:%s", request != null ? request.toString() : "", errorResponse != null ? errorResponse.toString() : "");
        }

        /**
         * The default WebViewClient behavior cancels the load when the certificate is not valid.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            a.a("Cart-DBG onReceivedSslError error:%s", error != null ? error.toString() : "");
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * The close URL scheme pops this screen instead of loading anything. Every other URL goes
         * to handleUrl, and a true result stops the WebView from loading it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            a.a("Cart-DBG shouldOverrideUrlLoading url=%s", url);

            if ("app://shopapp/webview/close".equals(url)) {
                goBack(CartWebViewFragment.this);
                return true;
            }
            return CartWebViewFragment.this.handleUrl(url);
        }
    }

    /**
     * The progress view is removed before it is added again, because a view can have only one
     * parent and the overlay may already be showing. With the toolbar hidden it fills the
     * container from the top; otherwise it starts below the toolbar's height from resources. The
     * spinner animation restarts on each call.
     */
    @Override
    public void showOverlay() {
        a.a("Cart-DBG showProgress");
        progressContainer.bringToFront();
        progressContainer.setVisibility(View.VISIBLE);
        progressContainer.removeView(progressView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (toolbarLayout != null && toolbarLayout.getVisibility() == View.GONE) {
            params.topMargin = 0;
        } else {
            params.topMargin = (int) getResources().getDimension(R.dimen.webview_progress_margin_top);
        }

        progressContainer.addView(progressView, params);

        TextView purchaseAnimation = (TextView) progressView.findViewById(R.id.purchaseAnimation);
        TextView fittingAnimation = (TextView) progressView.findViewById(R.id.fittingAnimation);
        TextView ellipsis = (TextView) progressView.findViewById(R.id.ellipsis);

        switch (progressState) {
            case purchase:
                purchaseAnimation.setVisibility(View.VISIBLE);
                fittingAnimation.setVisibility(View.GONE);
                ellipsis.setVisibility(View.GONE);
                break;
            case fitting:
                purchaseAnimation.setVisibility(View.GONE);
                fittingAnimation.setVisibility(View.VISIBLE);
                ellipsis.setVisibility(View.VISIBLE);
                break;
            case none:
                purchaseAnimation.setVisibility(View.GONE);
                fittingAnimation.setVisibility(View.GONE);
                ellipsis.setVisibility(View.GONE);
                break;
        }

        View imageViewProgress = progressView.findViewById(R.id.progress_spinner);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_rotation);

        imageViewProgress.startAnimation(animation);

    }

    /**
     * Detaches the progress view, so the next showOverlay starts from an empty container.
     */
    public void hideProgress() {
        a.a("Cart-DBG removeProgress");
        progressContainer.setVisibility(View.GONE);
        progressContainer.removeView(progressView);
    }

    // JavaScriptの文字列リテラルに埋め込めるようにエスケープする
    private static String escapeJs(String value) {
        // Null is returned as it is. Backslashes are doubled before quotes are escaped, so the
        // backslash added for a quote is not doubled again: a'b\c becomes a\'b\\c.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Returns true when the app takes the link itself and the WebView must not load it. Category
     * links go to the handler as message 901, item links open product details, and the listed shop
     * paths and home pages are blocked with no further action. Empty URLs and all others return
     * false.
     */
    @Override
    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (UrlUtils.isCategoryUrl(url)) {
            Message message = Message.obtain();
            message.what = 901;
            message.obj = url;

            sendToHandler(message);
            return true;
        }

        int length = url.length();

        // Item extraction is tried only for URLs of at least 36 characters; shorter ones go
        // straight to the prefix checks.
        if (length >= 36) {
            String itemId = CommonUtils.extractItemId(url);
            if (itemId != null) {
                // The cart backup is restored before the current fragment shows the product, and
                // the URL is consumed even when there is no current fragment.
                getNanoActivity().restoreCartBackup();
                RenteNorFragment fragement = getNanoActivity().currentNanoFragment();
                if (fragement != null) {
                    fragement.showProductDetails(itemId);
                }
                return true;
            }
        }

        if (length >= "https://shop.example/jp/i/".length()
                && url.startsWith("https://shop.example/jp/i/")) {
            return true;
        }

        if (length >= "https://shop.example/jp/issue/issuelist.aspx?class=".length()
                && url.startsWith("https://shop.example/jp/issue/issuelist.aspx?class=")) {
            return true;
        }

        if (TextUtils.equals(url, "https://shop.example/jp/topic/topiclist.aspx")) {
            return true;
        }

        if (length >= "https://shop.example/jp/t/".length()
                && url.startsWith("https://shop.example/jp/t/")) {
            return true;
        }

        // The home page on either host is blocked; any URL that reaches this point without a match
        // returns false and loads in the WebView.
        return TextUtils.equals(url, "https://shop.example/jp/") || TextUtils.equals(url, "https://staging.example/jp/");
    }


    /**
     * Replaces the whole arguments bundle with one that holds only this class's simple name, so
     * BUNDLE_URL is no longer there if this runs before onCreateView reads it.
     */
    @Override
    public void registerBanner(Context context) {
        final Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString("BUNDLE_ID_TAG", CartWebViewFragment.class.getSimpleName());
        setArguments(fragmentBundle);
    }

    @Override
    public void showBannerView() {
    }
}
