/*
 * Shows a chat web page inside a WebView with a back, forward, reload, stop and close toolbar, and
 * ends the activity with a product id or a null result. onCreate builds the start URL from intent
 * extras, wires the buttons and starts the load under a progress overlay. The WebPageClient
 * callbacks switch the toolbar between a loading state and a finished state, and post delayed
 * messages to mMessageHandler. That handler fades the page in and removes the overlay on success,
 * or shows an error overlay and dialog on failure. Navigation to the close URL or to a product URL
 * is intercepted here and finishes the activity.
 */
package jp.co.rentenor.crewmembersapp.activity.web;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.webbridge.AdjustBridge;

import app.util.CommonUtils;
import util.log.Logger;
import kotlin.text.Charsets;

import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.BannerActivity;
import jp.co.rentenor.crewmembersapp.widget.CustomWebView;

/**
 * Activity result: RESULT_OK carrying a "result_goods_id" extra, which holds the extracted product
 * id or null when the user closes the screen without choosing a product.
 */
public class ChatWebViewActivity extends BannerActivity {

    /**
     * Request code used by both file chooser paths; onActivityResult does not check it and treats
     * any result as a file pick.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 1000;
    /**
     * Id passed to showDialog when a page fails to load; onCreateDialog(Builder, int) recognises
     * only this id.
     */
    private static final int DIALOG_CONNECT_ERROR = 1;
    /**
     * Page lifecycle states. mPageState stays NONE until the first onPageFinished, becomes PAUSED
     * in onPause, and returns to ACTIVE in onResume.
     */
    private static final int PAGE_STATE_NONE = 0;
    private static final int PAGE_STATE_ACTIVE = 1;
    protected static final int PAGE_STATE_PAUSED = 2;
    /**
     * Maps MIME types to file extensions; lookups are case-sensitive, so AMR audio is listed under
     * both spellings of its type.
     */
    public static Map<String, String> mimeToExtension =  new HashMap<>();

    static {
        mimeToExtension.put("image/jpeg", "jpg");
        mimeToExtension.put("image/png", "png");
        mimeToExtension.put("image/gif", "gif");
        mimeToExtension.put("video/x-m4v", "m4v");
        mimeToExtension.put("video/mp4", "mp4");
        mimeToExtension.put("video/webm", "webm");
        mimeToExtension.put("video/ogg", "ogv");
        mimeToExtension.put("video/quicktime", "qt");
        mimeToExtension.put("application/mp4", "mp4");
        mimeToExtension.put("audio/mpeg", "mpga");
        mimeToExtension.put("audio/mp3", "mp3");
        mimeToExtension.put("audio/mp4", "mp4a");
        mimeToExtension.put("audio/x-m4a", "m4a");
        mimeToExtension.put("audio/x-wav", "wav");
        mimeToExtension.put("audio/wav", "wav");
        mimeToExtension.put("audio/ogg", "oga");
        mimeToExtension.put("audio/webm", "weba");
        mimeToExtension.put("audio/amr", "amr");
        mimeToExtension.put("audio/AMR", "amr");
    }

    /**
     * Progress overlay inflated once in onCreate; showProgress and removeProgress add it to and
     * remove it from the progress_controller container.
     */
    public FrameLayout mProgressView;
    /**
     * True from showProgress until removeProgress; onPageFinished posts the fade-in message only
     * while this is set.
     */
    public boolean mProgressShowing = false;

    public RelativeLayout mWebViewLayout;
    public CustomWebView mWebView;
    public View mCloseButton;

    /**
     * Pending upload callbacks, one for the single-URI chooser hooks and one for
     * onShowFileChooser; each is completed once in onActivityResult and then cleared.
     */
    public ValueCallback<Uri> mFileCallback;
    public ValueCallback<Uri[]> mFilePathsCallback;

    /**
     * URL built in onCreate; onKeyDown compares the current history entry with it to decide
     * whether Back closes the screen.
     */
    public String mStartUrl;

    /**
     * When set, the next window focus gain shows the check-in banner with the five stored
     * arguments and clears this flag.
     */
    public boolean mBannerPending = false;
    public String mBannerArg1 = null;
    public String mBannerArg2 = null;
    public String mBannerArg3 = null;
    public String mBannerArg4 = null;
    public String mBannerArg5 = null;

    public View mStopButton;
    public View mPrevButton;
    public View mPrevButtonContainer;
    public View mNextButton;
    public View mNextButtonContainer;
    public View mReloadButton;
    /**
     * One of the PAGE_STATE_* values; it gates the reflective WebView pause and resume calls in
     * onPause and onResume.
     */
    public int mPageState = PAGE_STATE_NONE;

    /**
     * Keeps the toolbar in step with loading and routes loads and errors to mMessageHandler and to
     * the close and product URL checks.
     */
    public class WebPageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.log("NUWebViewClient.onPageStarted(" + view + "," + url + "," + favicon + ")");
            // While a page loads, Stop takes Reload's place, and back and forward stay disabled
            // until onPageFinished reads the history again.
            mReloadButton.setEnabled(false);
            mReloadButton.setVisibility(View.GONE);

            mStopButton.setEnabled(true);
            mStopButton.setVisibility(View.VISIBLE);
            
            mPrevButton.setEnabled(false);
            CommonUtils.setViewEnabled(mPrevButtonContainer, false);
            mNextButton.setEnabled(false);
            CommonUtils.setViewEnabled(mNextButtonContainer, false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.log("NUWebViewClient.onPageFinished(" + view + "," + url + ")");

            // The WebView field can be null by the time a late finish callback arrives; returning
            // here avoids touching it.
            if (mWebView == null) {
                Logger.log("webview already closed onPageFinished url=" + url);
                return;
            }

            // Sends message 0 after 500 ms so the handler fades the page in and removes the
            // overlay; once the overlay is gone, later page loads send nothing.
            if (mProgressShowing && mMessageHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                mMessageHandler.sendMessageDelayed(msg, 500L);
            }

            // The first finished load marks the page active, which lets onPause pause the WebView
            // from then on.
            mPageState = PAGE_STATE_ACTIVE;

            mReloadButton.setEnabled(true);
            mReloadButton.setVisibility(View.VISIBLE);

            mStopButton.setEnabled(false);
            mStopButton.setVisibility(View.GONE);

            mCloseButton.setEnabled(true);
            
            // Back and forward are enabled from the WebView's own history. For example, right
            // after the first page loads, canGoBack is false, so back stays disabled.
            mPrevButton.setEnabled(mWebView.canGoBack());
            mNextButton.setEnabled(mWebView.canGoForward());
            CommonUtils.setViewEnabled(mPrevButtonContainer, mWebView.canGoBack());
            CommonUtils.setViewEnabled(mNextButtonContainer, mWebView.canGoForward());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.log("NUWebViewClient.onReceivedError(" + view + "," + errorCode + "," + description + "," + failingUrl + ")");
            Logger.warn("onReceivedError code=" + errorCode + " desc=" + description + " failingUrl=" + failingUrl);

            // Message 1 shows the error overlay and the connect error dialog after 500 ms.
            if (mMessageHandler != null) {
                Message msg = new Message();
                msg.what = 1;
                mMessageHandler.sendMessageDelayed(msg, 500L);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
            Logger.log("NUWebViewClient.onReceivedHttpAuthRequest(" + view + "," + handler + "," + host + "," + realm + ")");
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.log("NUWebViewClient.onReceivedSslError(" + view + "," + handler + "," + error + ")");
            // The base implementation cancels the load by platform default; the error is only
            // logged here.
            super.onReceivedSslError(view, handler, error);
            if (error != null) {
                Logger.warn("receiveSslError = " + error.toString());
            }
        }

        /**
         * Returning true stops the WebView from loading the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("NUWebViewClient.shouldOverrideUrlLoading(" + view + "," + url + ")");

            // This exact URL acts as a page-to-app signal that fades the screen out and finishes
            // it with a null result.
            if ("app://shop.example/webview/close".equals(url)) {
                closeWebView(ChatWebViewActivity.this);
                return true;
            }

            // Other URLs are loaded normally unless handleGoodsUrl finds a product id in them.
            return handleGoodsUrl(url);
        }

    }

    /**
     * Pairs a query parameter name with the intent extra name it is read from in onCreate.
     */
    public class UrlParam {
        public String urlParamName;
        public String intentExtraName;

        public UrlParam(String urlParamName, String intentExtraName) {
            this.urlParamName = urlParamName;
            this.intentExtraName = intentExtraName;
        }
    }

    /**
     * List order fixes the order of the parameters in the start URL query string.
     */
    public List<UrlParam> mExtraParams = Arrays.asList(
            new UrlParam("customer2", WebParamKey.CUSTOMER_ID.key),
            new UrlParam("access_token", WebParamKey.ACCESS_TOKEN.key),
            new UrlParam("goods", WebParamKey.PRODUCT_ID.key),
            new UrlParam("name", WebParamKey.PRODUCT_NAME.key));

    public enum WebParamKey {
        CUSTOMER_ID(),
        ACCESS_TOKEN(),
        PRODUCT_ID(),
        PRODUCT_NAME();

        /**
         * The key is the constant's own name, so the caller must put the extras under names such
         * as "CUSTOMER_ID".
         */
        public final String key = name();
    }

    /**
     * TargetApi covers setMixedContentMode and onShowFileChooser, which need API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final StringBuilder url = new StringBuilder("https://store.shop.example/jp/goods/webchatappli.aspx?wy_opn=true&ismodesmartphone=on");
        Intent intent = getIntent();
        if(intent != null) {
            try {
                // Each non-empty extra is appended as &name=value with the value URL-encoded as
                // UTF-8. For example, a PRODUCT_NAME extra "a b" adds "&name=a+b". Null or empty
                // extras are skipped entirely.
                for(UrlParam param : mExtraParams) {
                    String value = intent.getStringExtra(param.intentExtraName);

                    if(!TextUtils.isEmpty(value)) {
                        url.append("&").append(param.urlParamName).append("=");
                        url.append(URLEncoder.encode(value, Charsets.UTF_8.name()));
                    }
                }
            } catch (Exception e) {
                // If encoding throws, onCreate returns here, before setContentView and before any
                // view or WebView setup.
                e.printStackTrace();
                Logger.error(e);
                return;
            }
        }

        mStartUrl = url.toString();

        // Inflated with a null parent so showProgress can later attach it to the progress
        // container.
        mProgressView = (FrameLayout) getLayoutInflater().inflate(R.layout.progress,null);

        View controller = getLayoutInflater().inflate(R.layout.webview_activity, null);
        mWebViewLayout = (RelativeLayout)controller.findViewById(R.id.webViewRoot);
        setContentView(controller);
        
        // Each toolbar button starts disabled; the page client callbacks enable them once a page
        // has loaded.
        mPrevButton = mWebViewLayout.findViewById(R.id.webViewBack);
        mPrevButton.setOnClickListener(view -> {
            Logger.log("mPrevButtom.onClick(" + String.valueOf(view) + ")");

            // The guard makes a click a no-op when the history has nowhere to go.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        });
        mPrevButton.setEnabled(false);
        mPrevButtonContainer = mWebViewLayout.findViewById(R.id.webViewBackContainer);
        CommonUtils.setViewEnabled(mPrevButtonContainer, false);

        mNextButton = mWebViewLayout.findViewById(R.id.webViewForward);
        mNextButton.setOnClickListener(view -> {
            Logger.log("mNextButtom.onClick(" + String.valueOf(view) + ")");

            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        });
        mNextButton.setEnabled(false);
        mNextButtonContainer = mWebViewLayout.findViewById(R.id.webViewForwardContainer);
        CommonUtils.setViewEnabled(mNextButtonContainer, false);

        mReloadButton = mWebViewLayout.findViewById(R.id.webViewReload);
        mReloadButton.setOnClickListener(view -> {
            Logger.log("mReloadButtom.onClick(" + String.valueOf(view) + ")");

            mWebView.reload();
        });
        mReloadButton.setEnabled(false);
        mReloadButton.setVisibility(View.GONE);
        
        mStopButton = mWebViewLayout.findViewById(R.id.webViewStop);
        mStopButton.setOnClickListener(view -> {
            Logger.log("mStopButtom.onClick(" + String.valueOf(view) + ")");

            mWebView.stopLoading();
        });
        mStopButton.setEnabled(false);
        
        mCloseButton = mWebViewLayout.findViewById(R.id.webViewClose);
        mCloseButton.setOnClickListener(view -> {
            Logger.log("webViewClose.onClick(" + String.valueOf(view) + ")");

            removeWebView();
        });
        // Close stays disabled until a page finishes or fails, so the user cannot close the screen
        // during the first load.
        mCloseButton.setEnabled(false);

        // Called after setContentView so the progress_controller view can be found in the inflated
        // layout.
        showProgress();

        mWebView = (CustomWebView)mWebViewLayout.findViewById(R.id.webViewWebView);

        // Compatibility mode lets an HTTPS page load some insecure subresources, such as images,
        // following WebView's own rules.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        mWebView.getSettings().setJavaScriptEnabled(true);

        // Appends a fixed token to the default user agent, so the loaded pages can tell requests
        // from this app apart.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + " ShopAppAndroid");
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSavePassword(false);

        // Starts the page at 100 percent scale.
        mWebView.setInitialScale(100);

        mWebView.loadUrl(mStartUrl);
        mWebView.setWebViewClient(new WebPageClient());

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                // Completes any earlier unfinished request with null before storing the new one,
                // because the WebView expects each callback to be answered exactly once.
                if (mFilePathsCallback != null) {
                    mFilePathsCallback.onReceiveValue(null);
                    mFilePathsCallback = null;
                }

                mFilePathsCallback = filePath;

                Intent intent = fileChooserParams.createIntent();
                
                try {
                    startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
                } catch (ActivityNotFoundException e) {
                    mFilePathsCallback = null;
                    return false;
                }

                return true;
            }

            // These overloads carry no @Override; they are the file chooser hooks of older
            // WebViews. The accept type and capture arguments are ignored and every variant opens
            // the same picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "", "");
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, "", "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mFileCallback = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setPackage(getPackageName());
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent = Intent.createChooser(intent, "File Chooser");

                startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
            }

        });

        mPageState = PAGE_STATE_NONE;
        // Hands the configured WebView to the AdjustBridge SDK bridge.
        AdjustBridge.setWebView(mWebView);
    }

    // Finishes with the item id when the url points to a product page
    public boolean handleGoodsUrl(String url) {
        Logger.log("url=" + url);

        if (TextUtils.isEmpty(url) || url.length() < 36) {
            return false;
        }

        // extractItemId returns the product id or null; the id replaces url from here on.
        url = CommonUtils.extractItemId(url);

        if (url != null) {
            finishWithResult(url);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static entry point so code holding only an activity reference can start the fade-out close.
     */
    public static void closeWebView(ChatWebViewActivity activity) {
        activity.removeWebView();
    }

    /**
     * Created when the activity instance is constructed, so it is already non-null when the page
     * callbacks run, and it dispatches on the thread that built the activity.
     */
    public Handler mMessageHandler = new Handler() {

        // 0: page finished loading, 1: page failed to load
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logger.log("NUWebViewClient.onPageFinished().h.handleMessage(" + msg + ")");
                    
                    // Fades the page layout to full opacity over 200 ms; the overlay is removed
                    // whether the fade ends or is cancelled.
                    mWebViewLayout.animate().alpha(1.0F).setDuration(200).setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            Logger.log("NUWebViewClient.onPageFinished().h.handleMessage().mWebViewLayout.onAnimationCancel(" + animation + ")");
                            removeProgress();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Logger.log("NUWebViewClient.onPageFinished().h.handleMessage().mWebViewLayout.onAnimationEnd(" + animation + ")");
                            removeProgress();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            Logger.log("NUWebViewClient.onPageFinished().h.handleMessage().mWebViewLayout.onAnimationRepeat(" + animation + ")");
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            Logger.log("NUWebViewClient.onPageFinished().h.handleMessage().mWebViewLayout.onAnimationStart(" + animation + ")");
                        }

                    });
                    break;

                case 1:
                    Logger.log("NUWebViewClient.onReceivedError().h.handleMessage(" + msg + ")");
                    // Shows the error overlay, allows closing, and drops the progress overlay
                    // before showing the dialog.
                    FrameLayout errorController = (FrameLayout) mWebViewLayout.findViewById(R.id.connect_error_controller);
                    errorController.setVisibility(View.VISIBLE);
                    mCloseButton.setEnabled(true);
                    removeProgress();
                    showDialog(DIALOG_CONNECT_ERROR);
                    break;
            }
        }

    };
    
    /**
     * Always reports RESULT_OK, even when goodsId is null, and replaces the exit animation with
     * R.anim.no_anim.
     */
    public final void finishWithResult(String goodsId) {
        Logger.log("finishMe(goodsId=" + goodsId + ")");

        Intent i = new Intent();
        i.putExtra("result_goods_id", goodsId);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(0, R.anim.no_anim);
    }

    public final void removeWebView() {
        Logger.log("removeWebView");

        // Fades the page layout out over 200 ms and finishes only in onAnimationEnd; a cancelled
        // fade leaves the activity open.
        mWebViewLayout.animate().alpha(0.0F).setDuration(200).setListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.log("removeWebView().mWebViewLayout.onAnimationCancel(" + animation + ")");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.log("removeWebView().mWebViewLayout.onAnimationEnd(" + animation + ")");
                finishMe();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Logger.log("removeWebView().mWebViewLayout.onAnimationRepeat(" + animation + ")");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.log("removeWebView().mWebViewLayout.onAnimationStart(" + animation + ")");
            }
            
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful pick with data goes to whichever callback is pending: the parsed URI array
        // for onShowFileChooser, or the single data URI for the older hooks. Every other outcome
        // sends null, so the page is never left waiting.
        if (resultCode == RESULT_OK && data != null) {
            if (mFilePathsCallback != null) {
                mFilePathsCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                mFilePathsCallback = null;
            }
            if (mFileCallback != null) {
                mFileCallback.onReceiveValue(data.getData());
                mFileCallback = null;
            }
        } else {
            if (mFileCallback != null) {
                mFileCallback.onReceiveValue(null);
                mFileCallback = null;
            }

            if (mFilePathsCallback != null) {
                mFilePathsCallback.onReceiveValue(null);
                mFilePathsCallback = null;
            }
        }
    }

    /**
     * Returns the configured builder only for DIALOG_CONNECT_ERROR and null for any other id,
     * which makes onCreateDialog(int) return null.
     */
    protected AlertDialog.Builder onCreateDialog(AlertDialog.Builder builder, int id) {
        final int dialogId = id;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog, null);
        TextView dialogTextView = (TextView) dialogLayout.findViewById(R.id.dialog_text);

        switch (dialogId) {
            case DIALOG_CONNECT_ERROR:
                Logger.log("connect error");
                dialogTextView.setText(R.string.error_connect_error);
                builder.setView(dialogLayout);
                // The only way out of the error dialog is its positive button, which fades the
                // screen out and closes it.
                builder.setPositiveButton(R.string.ok_search, (dialog, which) -> removeWebView());
                return builder;
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Logger.log("onCreateDialog(" + id + ")");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder = onCreateDialog(builder, id);

        if (builder == null)
            return null;

        AlertDialog dialog = builder.create();
        // With cancelling and outside touches turned off, Back cannot dismiss the error dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log("onKeyDown(" + keyCode + "," + event + ")");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mWebView != null) {
                    // Back goes back in history only if the current entry is not the start URL and
                    // history allows it; otherwise it closes the screen. For example, on the start
                    // page Back closes the screen even if earlier entries exist. A missing entry
                    // or URL counts as not being the start page.
                    WebHistoryItem item = mWebView.copyBackForwardList().getCurrentItem();
                    if ((item == null || item.getUrl() == null || !item.getUrl().equals(mStartUrl))
                            && mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        removeWebView();
                    }
                    // The Back key is consumed here; the default handling runs only when the
                    // WebView is null.
                    return true;
                }
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        Logger.log("onPause()");

        // The WebView is paused only after a page has finished loading, and resumed only if it was
        // paused here; reflection errors are printed and the state still changes.
        if (mPageState == PAGE_STATE_ACTIVE) {
            try {
                WebView.class.getMethod("onPause").invoke(mWebView);
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (InvocationTargetException ite) {
                ite.printStackTrace();
            } catch (NoSuchMethodException nsme) {
                nsme.printStackTrace();
            }
            mPageState = PAGE_STATE_PAUSED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume()");
        if (mPageState == PAGE_STATE_PAUSED) {
            try {
                WebView.class.getMethod("onResume").invoke(mWebView);
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (InvocationTargetException ite) {
                ite.printStackTrace();
            } catch (NoSuchMethodException nsme) {
                nsme.printStackTrace();
            }
            mPageState = PAGE_STATE_ACTIVE;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Logger.log("onWindowFocusChanged(" + hasFocus + ")");

        if (hasFocus) {
            if (mBannerPending) {
                mBannerPending = false;
    
                // The banner appears only if the application still holds banner data, and that
                // data is cleared once it has been shown.
                if(((RenteNorApplication)ChatWebViewActivity.this.getApplication()).getBannerData() != null) {
                    showCheckInBanner(mBannerArg1, mBannerArg2, mBannerArg3, mBannerArg4, mBannerArg5);
                    ((RenteNorApplication)ChatWebViewActivity.this.getApplication()).setBannerData(null);
                }
            }
        }
    }

    private void showProgress() {
        Logger.log("showProgress()");

        // When the container is missing, only the flag is set.
        FrameLayout progressController = (FrameLayout) findViewById(R.id.progress_controller);
        if (progressController != null) {
            progressController.bringToFront();
            progressController.setVisibility(View.VISIBLE);

            // Adds the same mProgressView instance that removeProgress later detaches.
            progressController.addView(mProgressView);
        }
        mProgressShowing = true;
    }

    public void removeProgress() {
        Logger.log("removeProgress()");

        FrameLayout progressController = (FrameLayout) findViewById(R.id.progress_controller);
        if (progressController != null) {
            progressController.setVisibility(View.GONE);
            progressController.removeView(mProgressView);
        }
        mProgressShowing = false;
    }

    /**
     * Closing without a selection reports RESULT_OK with a null "result_goods_id".
     */
    public void finishMe() {
        Logger.log("finishMe()");

        finishWithResult(null);
    }
}
