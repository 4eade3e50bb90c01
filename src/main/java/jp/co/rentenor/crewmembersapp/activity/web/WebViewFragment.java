/*
 * Shows a web page inside a fragment. newInstance packs a URL, a follow-up URL and two display
 * flags into the arguments, and onCreateView reads them back. It then inflates the web layout with
 * its back, forward, reload, stop and close buttons, configures and loads the WebView, and covers
 * the content with a loading overlay. NuWebViewClient switches the buttons while a page loads,
 * fills and submits the sign-in forms with the stored login id and password, and otherwise
 * schedules a PageFinishHandler 500 ms after a page finishes; a load error shows the error layout
 * and an ErrorDialogFragment built by createReloadDialog. The fields are public and shared with
 * the listener classes that receive this fragment, and onCreateView must run before any client
 * callback or static helper, since they all dereference the views and WebView it stores.
 */
package jp.co.rentenor.crewmembersapp.activity.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adjust.sdk.webbridge.AdjustBridge;

import app.storage.AppPreferences;
import app.util.CommonUtils;
import app.webview.listeners.PageFinishHandler;
import app.webview.listeners.WebBackClickListener;
import app.webview.listeners.WebChromeClientImpl;
import app.webview.listeners.WebCloseClickListener;
import app.webview.listeners.WebCloseConfirmListener;
import app.webview.listeners.WebForwardClickListener;
import app.webview.listeners.WebReloadClickListener;
import app.webview.listeners.WebStopClickListener;

import jp.co.rentenor.crewmembersapp.BuildConfig;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomWebView;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * WebViewを表示する画面
 */
public class WebViewFragment extends RenteNorFragment implements View.OnClickListener {

    /**
     * ログ出力用TAG
     */
    public static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * タグ
     */
    private static final String BUNDLE_ID_TAG = "BUNDLE_ID_TAG";

    /**
     * URL
     */
    private static final String BUNDLE_URL = "BUNDLE_URL";

    /**
     * URL(次ページ)
     */
    private static final String BUNDLE_URL_NEXT = "BUNDLE_URL_NEXT";

    /**
     * ツールバー表示の有無
     */
    private static final String BUNDLE_SHOW_TOOLBAR = "BUNDLE_SHOW_TOOLBAR";

    /**
     * グローバルナビ表示の有無
     */
    private static final String BUNDLE_SHOW_GLOBAL_NAVI = "BUNDLE_SHOW_GLOBAL_NAVI";

    /**
     * WebView.
     */
    public CustomWebView webView;
    /**
     * DisplayMetrics.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * 終了処理中かを表すフラグ
     */
    public boolean isClosing = false;

    /**
     * ヘッダ
     */
    public View headerView;

    /**
     * 戻るボタン.
     */
    public View backButton;

    /**
     * ヘッダの戻るボタン.
     */
    public View headerBackButton;

    /**
     * 進むボタン.
     */
    public View forwardButton;

    /**
     * ヘッダの進むボタン.
     */
    public View headerForwardButton;

    /**
     * 再読込ボタン.
     */
    public View reloadButton;

    /**
     * 停止ボタン.
     */
    public View stopButton;

    /**
     * 閉じるボタン.
     */
    public View closeButton;
    /**
     * 表示領域.
     */
    public LinearLayout contentLayout;
    /**
     * Context.
     */
    public Context context;
    /**
     * Root layout.
     */
    public RelativeLayout rootLayout;

    /**
     * Overlay container 3.
     */
    public FrameLayout overlayContainer3;

    /**
     * 表示領域を隠すオーバーレイ
     */
    public FrameLayout loadingOverlay;
    /**
     * LayoutInflater.
     */
    public LayoutInflater layoutInflater4;

    /**
     * RenteNorActivity以外から表示されているかどうか
     */
    public boolean isStandalone;

    /**
     * ツールバーを表示するかどうか
     */
    public boolean showToolbar = false;

    /**
     * WebViewにグローバルナビを表示するかどうか
     */
    public boolean showGlobalNavi = false;

    /**
     * 次に移動するURL(パラメータ引き渡し用に使用)
     */
    public String nextUrl = null;

    /**
     * 表示するURL
     */
    public String url = null;

    /**
     * WebChromeClient上からセットされたファイルアップロード時コールバック.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * カメラ経由でアップロード対象としてセットすべきファイルパス.
     */
    public Uri cameraImageUri;


    /**
     * The rootView searched in onCreateView must contain content_layout, overlay_container_3 and
     * frame_toolbar, because those lookups use the result unchecked.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass call comes first because every lookup below goes through rootView, which
        // this method never assigns itself.
        super.onCreateView(inflater, container, savedInstanceState);

        // Bundleの取得
        Bundle args = getArguments();
        // The arguments come from newInstance; a fragment built any other way has no arguments,
        // and this line would then throw. A missing string key reads as null.
        this.url = args.getString(BUNDLE_URL);
        this.nextUrl = args.getString(BUNDLE_URL_NEXT);
        // A missing flag reads as false, matching the field defaults.
        this.showToolbar = args.getBoolean(BUNDLE_SHOW_TOOLBAR);
        this.showGlobalNavi = args.getBoolean(BUNDLE_SHOW_GLOBAL_NAVI);

        // Context.
        this.context = getActivity();

        // Only the type of the host activity is tested here; context holds the same activity for
        // the preference reads in onPageFinished.
        Activity act = getActivity();
        // A standalone host has no RenteNorActivity, so the toolbar code must not call
        // getNanoActivity.
        isStandalone = !(act instanceof RenteNorActivity);

        // getMetrics fills the existing displayMetrics object in place rather than replacing it.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(this.displayMetrics);

        // Content layout.
        this.contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);

        // With the navi off, frame_global_navi is set to GONE so it takes no space; the null check
        // lets layouts without that frame pass.
        if(!showGlobalNavi) {
            // グローバルナビを表示しない場合表示先をなくす
            View frameGlobalNavi = rootView.findViewById(R.id.frame_global_navi);
            if(frameGlobalNavi != null) {
                frameGlobalNavi.setVisibility(View.GONE);
            }
        }

        // Layout inflater.
        this.layoutInflater4 = inflater;

        // オーバーレイレイアウトを生成.
        this.loadingOverlay = (FrameLayout) this.layoutInflater4
                .inflate(R.layout.overlay, null);

        //フラグメント表示時に重ねる
        // Overlay container 3.
        this.overlayContainer3 = (FrameLayout) rootView
                .findViewById(R.id.overlay_container_3);
        // Unlike frame_global_navi, frame_toolbar is not null-checked, so every layout used here
        // must contain it.
        rootView.findViewById(R.id.frame_toolbar).setVisibility(showToolbar ? View.VISIBLE : View.GONE);

        // 起動URL
        String startUrl = url;

        // WebView用レイアウトを生成.
        this.rootLayout = (RelativeLayout) this.layoutInflater4
                .inflate(R.layout.webview, null);

        // ヘッダ
        headerView = rootLayout.findViewById(R.id.header);

        // 戻るボタン.
        this.backButton = rootLayout.findViewById(R.id.back_button);
        // All navigation buttons start disabled; only updateNavigationButtons enables back and
        // forward again, using the WebView history.
        this.backButton.setOnClickListener(new WebBackClickListener(this));
        backButton.setEnabled(false);
        headerBackButton= rootLayout.findViewById(R.id.header_back_button);
        // Each header button mirrors its toolbar twin; every state change here, in onPageStarted
        // and in updateNavigationButtons sets both members of the pair together.
        CommonUtils.setViewEnabled(headerBackButton, false);
        // 進むボタン.
        this.forwardButton = rootLayout.findViewById(R.id.forward_button);
        this.forwardButton.setOnClickListener(new WebForwardClickListener(this));
        forwardButton.setEnabled(false);
        headerForwardButton = rootLayout.findViewById(R.id.header_forward_button);
        CommonUtils.setViewEnabled(headerForwardButton , false);

        // 再読込ボタン.
        this.reloadButton = rootLayout.findViewById(R.id.reload_button);
        this.reloadButton.setOnClickListener(new WebReloadClickListener(this));
        reloadButton.setEnabled(false);
        // Reload starts hidden. onPageStarted hides reload and shows stop, and
        // updateNavigationButtons does the reverse, so once loading begins only one of the two is
        // visible.
        reloadButton.setVisibility(View.GONE);

        // 停止ボタン.
        this.stopButton = rootLayout.findViewById(R.id.stop_button);
        this.stopButton.setOnClickListener(new WebStopClickListener(
                this));
        stopButton.setEnabled(false);

        // 閉じるボタン.
        this.closeButton = rootLayout.findViewById(R.id.close_button);
        this.closeButton.setOnClickListener(new WebCloseClickListener(
                this));
        // Close is enabled only by updateNavigationButtons or by the load-error handler.
        closeButton.setEnabled(false);

        // showOverlay adds loadingOverlay, so this call must stay after the overlay is inflated
        // above.
        showOverlay();

        // Web view.
        this.webView = (CustomWebView) this.rootLayout
                .findViewById(R.id.web_view);
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.webView.getSettings()
                .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The server receives the WebView's default agent with this suffix appended.
        this.webView.getSettings().setUserAgentString(
                webView.getSettings().getUserAgentString() +
                        " BrandAppAndroid");
        // JavaScript must stay on, because the sign-in auto-fill in onPageFinished runs as
        // javascript: URLs.
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport, pages are laid out at their viewport width and zoomed
        // out to fit the screen.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);

        // The start URL is swapped for the sign-in page only when all of these hold: the host is
        // RenteNorActivity, the activity is not signed in, no store cookie contains
        // FirstLogin=True, and fragmentTag contains product_size.
        if (!isStandalone && getNanoActivity() != null && RenteNorActivity.startByNotLogin) {
            // Only a store cookie containing FirstLogin=True counts as signed in here; no other
            // login state is consulted.
            boolean isLoggedIn = false;
            // getCookie returns the cookie header string for that URL, or null when there is none;
            // TextUtils.isEmpty covers both null and the empty string.
            String cookies = CookieManager.getInstance().getCookie("https://store.brand.example/");
            if (!TextUtils.isEmpty(cookies)) {
                // Pairs in that string are separated by ";" and may start with a space, so
                // contains is used rather than equals. For example, "a=1; FirstLogin=True" splits
                // into "a=1" and " FirstLogin=True", and the second one matches.
                for (String cookie : cookies.split(";")) {
                    if (cookie.contains("FirstLogin=True")) {
                        isLoggedIn = true;
                        break;
                    }
                }
            }

            // TextUtils.isEmpty guards a null fragmentTag before contains is called.
            if (!isLoggedIn && !TextUtils.isEmpty(fragmentTag) && fragmentTag.contains("product_size")) {
                startUrl =  "https://members.brand.example/app/sessions/sign_in";
            }
        }

        // Load url.
        this.webView.loadUrl(startUrl);

        // DOM storage gives pages localStorage and sessionStorage.
        this.webView.getSettings().setDomStorageEnabled(true);
        // The WebView is told not to save passwords typed into forms.
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Pages start at 100 percent scale.
        this.webView.setInitialScale(100);
        // NuWebViewClient drives the buttons, the auto-login and the error display;
        // WebChromeClientImpl receives this fragment.
        this.webView.setWebViewClient(new NuWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClientImpl(this));

        // The web layout stays fully transparent behind the overlay; the load-error handler below
        // sets it back to 1.
        rootLayout.setAlpha(0);

        // Add into Fragment.
        this.contentLayout.addView(this.rootLayout);

        // WebView setting for webBridge
        AdjustBridge.setWebView(webView);

        // The returned view is the superclass rootView; rootLayout is attached inside it through
        // contentLayout.
        return rootView;
    }

    /**
     * インスタンスを生成する
     *
     * @param tag タグ
     * @param url 表示するURL
     * @param nextUrl 次に移動するURL
     * @param showToolbar ツールバーを表示するかどうか
     * @param showGlobalNavi グローバルナビを表示するかどうか
     * @return WebViewFragment
     */
    public static WebViewFragment newInstance(String tag, String url, String nextUrl, boolean showToolbar, boolean showGlobalNavi) {
        // The settings travel in the arguments Bundle, which survives recreation of the fragment,
        // so onCreateView reads them from there rather than from fields.
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_ID_TAG, tag);
        args.putString(BUNDLE_URL, url);
        args.putString(BUNDLE_URL_NEXT, nextUrl);
        args.putBoolean(BUNDLE_SHOW_TOOLBAR, showToolbar);
        args.putBoolean(BUNDLE_SHOW_GLOBAL_NAVI, showGlobalNavi);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * loadPage and onAction do nothing here; the page to show comes only from the arguments.
     */
    @Override
    public void loadPage(String tag, String url) {

    }

    @Override
    public void onAction() {

    }

    /**
     * onDetachメソッド
     */
    @Override
    public void onDetach() {
        // Emptying contentLayout detaches rootLayout if closeWebView has not already removed it.
        super.onDetach();

        // すべて外す
        this.contentLayout.removeAllViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // closeWebView may already have destroyed the WebView and cleared the field; the null
        // check prevents a second destroy.
        if (this.webView != null) {
            // WebView破棄.
            this.webView.destroy();
            this.webView = null;
        }
    }

    @Override
    public void showOverlay() {
        // The container is looked up again from rootView on each call instead of relying on the
        // field.
        this.overlayContainer3 = (FrameLayout) this.rootView
                .findViewById(R.id.overlay_container_3);
        // bringToFront raises the container above its siblings so the overlay covers the content.
        this.overlayContainer3.bringToFront();
        this.overlayContainer3.setVisibility(View.VISIBLE);
        // A view that already has a parent cannot be added again, so the overlay is removed first.
        // Removing a view that is not a child does nothing, which makes repeated calls harmless.
        this.overlayContainer3.removeView(this.loadingOverlay);
        this.overlayContainer3.addView(this.loadingOverlay);
    }

    /**
     * ローディングオーバーレイを非表示にする
     */
    public void hideLoadingOverlay() {
        // This reverses showOverlay and relies on overlayContainer3 having been set by it or by
        // onCreateView.
        this.overlayContainer3.setVisibility(View.GONE);
        this.overlayContainer3.removeView(this.loadingOverlay);
    }

    /**
     * ツールバー更新処理
     */
    public final void updateToolbar() {
        // With showToolbar set, the web layout's own header is hidden and the activity toolbar
        // goes to BACK; without it, the toolbar goes to NONE. Standalone hosts stop after the
        // header step.
        if (showToolbar) {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            if (isStandalone) {
                return;
            }
            getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.BACK, false, showGlobalNavi);
        } else {
            if (isStandalone) {
                return;
            }
            getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, showGlobalNavi);
        }
    }

    @Override
    public void reload() {
        // reload only refreshes the toolbar state; it does not reload the page.
        updateToolbar();
    }

    @Override
    public void setPanelVisible(boolean isCurrentFragment) {
        // The panel flag is ignored; becoming visible or not, the fragment just reapplies its
        // toolbar state.
        updateToolbar();
    }

    /**
     * WebViewのイベントを処理するクライアント
     */
    public class NuWebViewClient extends WebViewClient {

        /**
         * @see WebViewClient#onPageStarted(android.webkit.WebView,
         * java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (BuildConfig.DEBUG) {
                Log.d(TAG, "NUWebViewClient.onPageStarted("
                        + view + "," + url + "," + favicon + ")");
            }

            // While a page loads, stop replaces reload and both back/forward pairs are disabled,
            // so history navigation cannot start mid-load; updateNavigationButtons restores them.
            reloadButton.setEnabled(false);
            reloadButton.setVisibility(View.GONE);
            stopButton.setEnabled(true);
            stopButton.setVisibility(View.VISIBLE);

            backButton.setEnabled(false);
            CommonUtils.setViewEnabled(headerBackButton, false);

            forwardButton.setEnabled(false);
            CommonUtils.setViewEnabled(headerForwardButton , false);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (BuildConfig.DEBUG) {
                // headerView is read here, so this debug log needs onCreateView to have set it.
                Log.d(TAG, "NUWebViewClient.onPageFinished("
                        + view + "," + url + ") mHeader.getY()="
                        + headerView.getY());
            }

            // After closeWebView or onDestroyView the field is null, so a late callback for the
            // old page stops here.
            if (webView == null) {
                if (BuildConfig.DEBUG) {
                    Log.w(TAG, "onPageFinished(" + url + ") webView=" + webView);
                }
                return;
            }

            // Only exact matches trigger the auto-fill. A sign-in URL with any other query string
            // or a trailing slash falls through to the final branch and just schedules the finish
            // handler.
            if (url.equals("https://members.brand.example/app/sessions/sign_in")
                    || url.equals("https://members.brand.example/app/sessions/sign_in?callback=https%3a%2f%2fmembers%2ebrand%2eexample%2fmembers%2fedit")
                    || url.equals("https://members.brand.example/app/sessions/sign_in?callback=https%3a%2f%2fmembers%2ebrand%2eexample%2fmembers%2fpoint%2f")
            ) {
                // Call the login where url.
                final String fuckingJavascriptFormValue = String.format("javascript:"
                                + "document.forms[0].login_form_login_id.value='%s';"
                                + "document.forms[0].login_form_password.value='%s';"
                                + "document.forms[0].submit();",
                        escapeJavaScript(AppPreferences.getLoginId(context)),
                        escapeJavaScript(AppPreferences.getPassword(context)));

                // Both values pass through escapeJavaScript so a quote or backslash cannot end the
                // '...' literal early; a null value is formatted as the text null. The submit
                // starts a new navigation that comes back through onPageStarted and
                // onPageFinished.
                webView.loadUrl(fuckingJavascriptFormValue);
            } else if (url.equals("https://members.brand.example/store/sign_in")) {
                final String fuckingJavascriptFormValue = String.format("javascript:"
                                + "document.getElementById('sign-in-id')"
                                + ".value='%s';"
                                + "document.getElementById('sign-in-password')"
                                + ".value='%s';"
                                + "document.forms[0].submit();",
                        escapeJavaScript(AppPreferences.getLoginId(context)),
                        escapeJavaScript(AppPreferences.getPassword(context)));

                // The store form is filled through element ids instead of the first form's field
                // names; the submit then follows the same path as above.
                webView.loadUrl(fuckingJavascriptFormValue);
            } else if (url.equals("https://members.brand.example/ja/members") ||
                    url.equals("https://members.brand.example/members/edit") ||
                    url.equals("https://members.brand.example/members/point/")) {


                // On reaching a member page, a non-empty nextUrl is loaded next, and that page's
                // own finish then matches nextUrl and schedules the handler; without nextUrl the
                // handler is scheduled at once.
                if (TextUtils.isEmpty(nextUrl)) {
                    scheduleDelayedAction(WebViewFragment.this);
                } else {
                    webView.loadUrl(nextUrl);
                }

            } else if (TextUtils.equals(url, nextUrl)) {
                // This branch and both branches below make the same call, so matching nextUrl or
                // the start url behaves like any other page.
                scheduleDelayedAction(WebViewFragment.this);

            } else if (TextUtils.equals(url, WebViewFragment.this.url)) {
                scheduleDelayedAction(WebViewFragment.this);

            } else {
                scheduleDelayedAction(WebViewFragment.this);
            }
        }

        /**
         * @see WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
         * java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG,
                        "NUWebViewClient.shouldOverrideUrlLoading("
                                + view + "," + url + ")");
            }

            // Returning false while the WebView is gone leaves the URL to default loading.
            if (webView == null) {
                return false;
            }
            // WebViewを閉じるためのURL処理
            if("app://brand/webview/close".equals(url)) {
                // WebViewFragmentを終了する
                closeWebView(WebViewFragment.this, false);
                // Returning true keeps the WebView from loading the close URL; doForce false lets
                // closeWebView notify the activity.
                return true;
            }

            // handleUrl decides only when fragmentTag contains the crew_members string.
            // Otherwise false lets the WebView load the URL itself.
            if(fragmentTag != null && fragmentTag.contains(getString(R.string.crew_members))) {
                return handleUrl(url);
            }

            return false;
        }


        /**
         * @see WebViewClient#onReceivedError(android.webkit.WebView, int,
         * java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            // The error UI is deferred by a Handler message sent 500 ms later, on the thread that
            // runs this callback.
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (BuildConfig.DEBUG) {
                Log.d(TAG, "NUWebViewClient.onReceivedError("
                        + view + "," + errorCode + "," + description + ","
                        + failingUrl + ")");
            }

            new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (BuildConfig.DEBUG) {
                        Log.d(TAG,
                                "NUWebViewClient.onReceivedError().h"
                                        + ".handleMessage(" + msg + ")");
                    }

                    // By then the fragment may have been closed, which sets rootLayout to null, or
                    // detached, which makes getFragmentManager null; either case skips the error
                    // display.
                    if (rootLayout == null || getFragmentManager() == null) {
                        return;
                    }
                    FrameLayout webviewerrorlayout = (FrameLayout) rootLayout
                            .findViewById(R.id.webviewerrorlayout);
                    // The error layout is made visible, the transparent web layout is restored and
                    // the overlay removed, so the error can be seen.
                    webviewerrorlayout.setVisibility(View.VISIBLE);

                    // 閉じるボタン使用可能.
                    closeButton.setEnabled(true);
                    rootLayout.setAlpha(1);
                    hideLoadingOverlay();

                    // ダイアログを表示
                    WebViewFragment fragment = WebViewFragment.this;
                    FragmentManager fragmentManager = fragment.getFragmentManager();
                    // Removing any earlier ErrorDialogFragment in the same transaction means
                    // repeated errors leave one dialog; addToBackStack lets a back press undo the
                    // transaction.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // 既に表示されているダイアログを削除
                    Fragment prev = fragmentManager.findFragmentByTag(ErrorDialogFragment.class.getName());
                    if (prev != null) {
                        transaction.remove(prev);
                    }
                    transaction.addToBackStack(null);

                    // DialogFragment.show()で新しくダイアログを表示
                    DialogFragment dialog = new ErrorDialogFragment();
                    // The empty Bundle keeps getArguments non-null in onCreateDialog, where getInt
                    // then returns 0.
                    dialog.setArguments(new Bundle());
                    // The target is how the dialog finds this fragment; ErrorDialogFragment
                    // accepts only a WebViewFragment as target.
                    dialog.setTargetFragment(fragment, 0);
                    // show commits the transaction under the class-name tag, which
                    // dismissErrorDialog also looks up.
                    dialog.show(transaction, ErrorDialogFragment.class.getName());

                }
            }.sendEmptyMessageDelayed(0, 500);
        }

        /**
         * @see WebViewClient#onReceivedHttpAuthRequest(WebView, HttpAuthHandler, String, String)
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "NUWebViewClient.onReceivedHttpAuthRequest("
                        + view + "," + handler + "," + host + "," + realm + ")");
            }
            // Authentication requests get the default WebViewClient handling; nothing is answered
            // here.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        /**
         * SSLError対応
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "NUWebViewClient.onReceivedSslError("
                        + view + "," + handler + "," + error + ")");
            }

            // SSL errors get the default WebViewClient handling; the error is only logged, and
            // only in debug builds.
            super.onReceivedSslError(view, handler, error);

             if (error != null) {
                 if (BuildConfig.DEBUG) {
                     Log.d(TAG, "error:" + error.toString());
                 }
             }
        }
    }

    /**
     * The dialog fragment is a public static nested class, so the framework can recreate it
     * without an outer WebViewFragment instance.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * onCreateDialogメソッド
         * @param savedInstanceState Bundle
         * @return Dialog
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // パラメータの取得
            Bundle args = getArguments();
            // getInt returns 0 when the key is absent, as with the empty Bundle given by the error
            // handler.
            int position = args.getInt("BUNDLE_POSITION");

            // The target must have been set to a WebViewFragment, because createReloadDialog uses
            // it for the activity, inflater and listener.
            return WebViewFragment.createReloadDialog((WebViewFragment) getTargetFragment());
        }

        /* TargetがWebViewFragmentの時のみ許可 */
        @Override
        public void setTargetFragment(Fragment target, int requestCode) {
            // A null or foreign target is dropped, and logged in debug builds, leaving any earlier
            // target in place.
            if (target != null && target instanceof WebViewFragment) {
                super.setTargetFragment(target, requestCode);
            } else {
                if (BuildConfig.DEBUG) {
                    Log.d(TAG, "invalid target fragment == " + target);
                }
            }
        }
    }
    /**
     * 読込エラー時のダイアログを生成する
     *
     * @return dialog
     */
    public static Dialog createReloadDialog(WebViewFragment fragment) {
        // The dialog is built on the fragment's activity and inflated with the inflater saved in
        // onCreateView, so the fragment must still be attached.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
        View dealView = fragment.layoutInflater4.inflate(R.layout.dialog_confirm_message,null);
        TextView messageTextView = (TextView) dealView.findViewById( R.id.message);
        messageTextView.setText(R.string.web_view_reload_message);
        dialogBuilder.setView(dealView);
        // The only button is a positive Close button, handled by WebCloseConfirmListener with this
        // fragment.
        dialogBuilder.setPositiveButton(R.string.btn_close,new WebCloseConfirmListener(fragment));
        Dialog dialog = dialogBuilder.create();
        // Cancelling and dismissing by an outside touch are both turned off on the built dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 表示中のエラーダイアログを閉じる
     *
     * @param fragment
     */
    public static void dismissErrorDialog(WebViewFragment fragment) {
        // The lookup uses the class-name tag the error handler shows the dialog under; when none
        // is shown nothing happens. The fragment must be attached for getFragmentManager to be
        // non-null.
        DialogFragment dialog = (DialogFragment) fragment.getFragmentManager().findFragmentByTag(ErrorDialogFragment.class.getName());
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void scheduleDelayedAction(WebViewFragment fragment) {
        // 500ms後にハンドラへ通知する
        PageFinishHandler h = new PageFinishHandler(fragment);
        // Each call creates its own handler and message, so several page finishes within 500 ms
        // each deliver their own delayed message.
        h.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * ツールバーのWEBViewのボタン制御
     *
     * @param fragment
     */
    public static void updateNavigationButtons(WebViewFragment fragment) {

        // 再読込ボタン使用可能.
        fragment.reloadButton.setEnabled(true);
        // This is the reverse of onPageStarted: reload shows, stop hides and close becomes usable.
        fragment.reloadButton.setVisibility(View.VISIBLE);
        fragment.stopButton.setEnabled(false);
        fragment.stopButton.setVisibility(View.GONE);

        //閉じるボタン制御
        fragment.closeButton.setEnabled(true);

        String newUrl = fragment.webView.getUrl();
        // TextUtils.equals treats two nulls as equal. For example, with nextUrl "X" and the
        // WebView on "X", back stays disabled even when history exists; with nextUrl null and
        // getUrl also null, back is disabled too.
        boolean isSameUrl = TextUtils.equals(fragment.nextUrl, newUrl);

        fragment.backButton.setEnabled( fragment.webView.canGoBack() && !isSameUrl );
        // Forward depends only on canGoForward, since nextUrl matters only for going back.
        fragment.forwardButton.setEnabled(fragment.webView.canGoForward());
        CommonUtils.setViewEnabled(fragment.headerBackButton, fragment.webView.canGoBack() && !isSameUrl);
        CommonUtils.setViewEnabled(fragment.headerForwardButton, fragment.webView.canGoForward());

    }

    /**
     * 現在のWebViewFragmentの終了処理
     * @param fragment
     * @param doForce trueの場合、Activityへの終了通知を行わない
     */
    public static void closeWebView(WebViewFragment fragment, boolean doForce) {

        // The activity is told of the close only when the close is not forced, the host is
        // RenteNorActivity, and fragmentTag contains the crew_members_top string: the member
        // data is then updated, as the member pages may have changed it.
        if (!doForce && !fragment.isStandalone && fragment.fragmentTag != null && fragment.fragmentTag.contains(fragment.getString(R.string.crew_members_top))) {
             // This notice runs on every qualifying call, including calls after the teardown below
             // has already happened.
             fragment.getNanoActivity().startMembersCardUpdate();
        }

        // After the first teardown rootLayout is null, so later calls skip the removal, the
        // destroy and the back press.
        if (!fragment.isClosing && fragment.rootLayout != null) {

            // 終了処理中フラグをセット
            fragment.isClosing = true;

            // The layout is detached before its WebView is destroyed.
            fragment.contentLayout.removeView(fragment.rootLayout);
            fragment.rootLayout = null;

            // WebViewを破棄
            fragment.webView.destroy();
            fragment.webView = null;

            // The flag is cleared right after teardown; the rootLayout null check is what keeps
            // later calls out.
            fragment.isClosing = false;

            FragmentActivity activity = fragment.getActivity();
            // The close finishes through the activity's back handling instead of removing the
            // fragment directly.
            activity.onBackPressed();
        }
    }

    /**
     * JavaScriptの文字列リテラルに埋め込めるようにエスケープする
     */
    private static String escapeJavaScript(String value) {
        if (value == null) {
            // A null value is passed through as null.
            return null;
        }
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again. For example, a'b\ becomes a\'b\\.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Clicks are handled by the dedicated listeners set in onCreateView, so this method does
     * nothing.
     */
    @Override
    public void onClick(View view) {

    }

}
