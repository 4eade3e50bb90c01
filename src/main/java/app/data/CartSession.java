/*
 * Keeps the shopper's cart session, session key and member card data in one shared instance, and
 * uses them to send cart, cart-list and fitting-cart requests through the ContentRepository
 * requesters. Each request runs on an io thread and reports on the main thread. The session itself
 * comes from a hidden WebView: loadSession loads a URL, and CartWebViewClient reads the cookie
 * when a page starts and finishes. The client then broadcasts the session and key locally and
 * tears the WebView down. container must be set before loadSession. The session fields should be
 * filled before any request, because each request copies them as they are at call time.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;

import app.coordinate.model.OrderItem;
import app.coordinate.model.RankItem;
import app.coordinate.model.RankRequest;
import app.data.ContentRepository.ResultCallback2;
import app.store.request.CartRequester;
import app.store.request.FittingCartApi;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.widget.CustomWebView;

import n.a.a;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CartSession  {

  public static CartSession instance = null;

  /**
   * Session and key are copied into every request body, and together with the card number they
   * decide isSessionMissing.
   */
  public String cartSession = null;
  public String cartSessionKey = null;

  public String membersCardNumber = null;
  public String membersCardRank = null;

  public boolean sessionChanged = false;

  /**
   * Set by loadSession and reset to null when the client tears the page down, so later callbacks
   * can tell the view is gone.
   */
  public WebView webView;
  /**
   * Parent that the hidden WebView is added to. It must be assigned before loadSession, which
   * calls addView on it, and it is emptied on teardown.
   */
  public ViewGroup container;


  //------------------------------------------------------------------------------------------------
  /**
   * カートへの入力処理を行います.
   */
  public void submitCart(RequestQueue requestQueue, String sku, String goodsId, String sizeColorId, String colorcode, int cnt, ResultCallback2 delegatingCallback) {
    // Snapshot of the session fields at call time; changing them later does not affect this
    // request.
    OrderItem orderItem = new OrderItem();
    orderItem.session = cartSession;
    orderItem.key = cartSessionKey;
    orderItem.customer = membersCardNumber;
    orderItem.skuCode = sku;
    orderItem.goodsId = goodsId;
    orderItem.sizeCode = sizeColorId;
    orderItem.colorCode = colorcode;
    orderItem.count = cnt;

    ContentRepository repo = ContentRepository.getInstance();
    // The caller's callback is wrapped in DelegatingCallback, whose onComplete casts its argument
    // to ListResponse before forwarding it.
    ResultCallback2 callback = new DelegatingCallback(this, delegatingCallback);
    CartRequester requester = repo.cartRequester;
    // The requester is a shared repository instance, so each call sets its listener to the
    // repository again.
    requester.listener = repo;
    // postCart runs on an io thread once subscribed. Its result or error is delivered on the main
    // thread to onCartNext or onCartError, together with the wrapped callback.
    Observable.create(emitter -> requester.postCart(orderItem, requestQueue, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> requester.onCartNext(callback, result),
            error -> requester.onCartError(callback, error),
            CartRequester::onCartComplete,
            CartRequester::onCartSubscribe);
  }


  //------------------------------------------------------------------------------------------------
  /**
   * カート更新リクエストを発行します.
   */
  public void requestCartSummary(RequestQueue requestQueue, ResultCallback2 callback) {
    // Unlike submitCart, this body carries the member rank and no item fields.
    RankItem item = new RankItem();
    item.session = cartSession;
    item.key = cartSessionKey;
    item.customer = membersCardNumber;
    item.rank = membersCardRank;

    ContentRepository repo = ContentRepository.getInstance();
    ResultCallback2 resultCallback = new DelegatingCallback(this, callback);
    CartRequester requester = repo.cartRequester;
    requester.listener = repo;
    // Uses the same threading as submitCart, but routes to the cart-list handlers.
    Observable.create(emitter -> requester.postCartList(item, requestQueue, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> requester.onCartListNext(resultCallback, result),
            error -> requester.onCartListError(resultCallback, error),
            CartRequester::onCartListComplete,
            CartRequester::onCartListSubscribe);
  }



  //------------------------------------------------------------------------------------------------
  public void requestMembership(RequestQueue requestQueue, ResultCallback2 callback) {
    // The rank request carries session, key and rank, but not the card number.
    RankRequest rankRequest = new RankRequest();
    rankRequest.session = cartSession;
    rankRequest.key = cartSessionKey;
    rankRequest.rank = membersCardRank;

    ContentRepository repo = ContentRepository.getInstance();
    // DelegatingCallbackItem casts a completed result to StatusListResponse before forwarding it.
    ResultCallback2 resultCallback = new DelegatingCallbackItem(this, callback);
    FittingCartApi api = repo.fittingCartApi;
    api.listener = repo;
    Observable.create(emitter -> api.requestFittingCartList(rankRequest, requestQueue, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> api.onFittingCartListNext(resultCallback, result),
            error -> api.onFittingCartListError(resultCallback, error),
            FittingCartApi::onFittingCartListComplete,
            FittingCartApi::onFittingCartListSubscribe);
  }


  //------------------------------------------------------------------------------------------------
  public static CartSession getInstance() {
    // Lazy check-then-create with no locking; the first caller creates the shared session.
    if (instance == null) {
      instance = new CartSession();
    }
    return instance;
  }


  //------------------------------------------------------------------------------------------------
  public boolean isSessionMissing() {
    // True when the card number, session or key is null or empty; the rank is not checked.
    return TextUtils.isEmpty(membersCardNumber) ||
        TextUtils.isEmpty(cartSession) ||
        TextUtils.isEmpty(cartSessionKey);
  }


  //------------------------------------------------------------------------------------------------
  /**
   * カートセッション開始 WebView を構築して、URLを読み込みます。
   *
   * @param context コンテキスト
   * @param urlString url
   */
  public void loadSession(final Context context, String urlString) {
    a.a("Cart-Session urlString=%s", urlString);

    // The inflated layout is not attached yet. Its webview child is cast to CustomWebView, so the
    // layout has to supply that type.
    View root = LayoutInflater.from(context).inflate(R.layout.webview, null);
    webView = (CustomWebView) root.findViewById(R.id.webview);

    // オーバースクロールをなしにします。
    webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

    // WebView の UA に独自コードを付加
    String format = webView.getSettings().getUserAgentString();
    // Appends a fixed marker to the default user agent string instead of replacing it.
    webView.getSettings().setUserAgentString(format + " MembersAppAndroid");

    // JavaScript を有効化する
    webView.getSettings().setJavaScriptEnabled(true);

    // content を WebView に合わせる
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);

    // 指定した URL を読み込みます。
    webView.loadUrl(urlString);

    // DOM Storage を有効にする
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setSavePassword(false);

    // 優先度を上げてHTMLロードさせる
    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

    // プラグインは必要時のみ読み込む
    webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

    // 初期倍率を100%にする
    webView.setInitialScale(100);

    // バックグラウンドにしてしまう
    root.setVisibility(View.GONE);

    // WebViewClient の設定
    webView.setWebViewClient(new CartWebViewClient());
    webView.setWebChromeClient(new WebChromeClient() {

      @Override
      public void onConsoleMessage(String msg, int line, String id) {
        a.a("Cart-Session onConsoleMessage msg=%s line=%d id=%s", msg, line, id);
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        a.a("Cart-Session onProgressChanged newProgress=%d", newProgress);
      }

      @Override
      public void onRequestFocus(WebView view) {
        a.a("Cart-Session onRequestFocus");
      }
    });


    // Adding the hidden root to container puts the WebView into the view hierarchy; a null
    // container throws here.
    container.addView(root);
  }


  //------------------------------------------------------------------------------------------------
  public class CartWebViewClient extends WebViewClient {

    // WebView 内での遷移は行わない
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true stops the WebView from loading any navigation routed through this callback,
      // so the page stays on the URL given to loadSession.
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      a.a("Cart-Session onPageFinished url=%s", url);

      // The error path may already have torn the view down, and this guard stops a second
      // teardown.
      if (webView == null) {
        a.a("Cart-Session webview already closed onPageFinished");
        return;
      }

      a.a("Cart-Session onPageFinished url=%s", url);

      if (TextUtils.isEmpty(CookieManager.getInstance().getCookie(url))) {
        a.a("Cart-Session onPageFinished empty");
      } else {

        String cookieStr =  CookieManager.getInstance().getCookie(url);
        for (String item: cookieStr.split(";")) {
          // 値はセッション情報を含むため名前のみ出力する
          a.a("Cart-Session cookie=%s", item.split("=", 2)[0].trim());
        }
      }

      // Extraction runs before teardown because it needs the view's context. Afterwards the view
      // is removed, the field is cleared if it still points here, and the view is destroyed, which
      // ends the session load.
      extractSessionKey(view.getContext(), url);
      container.removeAllViews();
      if (webView == view) {
        webView = null;
      }
      view.destroy();
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      a.a("Cart-Session onPageStarted url=%s", url);
      // Cookies may already exist when a page starts, so extraction also runs here. If they do,
      // one load broadcasts the session twice.
      extractSessionKey(view.getContext(), url);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
      a.a("Cart-Session onReceivedHttpAuthRequest host=%s realm=%s", host, realm);
      super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      a.b("Cart-Session onReceivedError code=%d desc=%s, failUrl=%s", errorCode, description, failingUrl);

      // Teardown is posted 500 ms later on this thread's looper rather than done inside the
      // callback. It empties container, clears the field if it still points to this view, and
      // destroys the view.
      Handler h = new Handler() {
        @Override public void handleMessage(Message msg) {
          a.a("Cart-Session onReceivedError().h.handleMessage(" + msg + ")");
          final ViewGroup fContainer = container;
          if (fContainer != null) {
            fContainer.removeAllViews();
          }
          if (webView == view) {
            webView = null;
          }
          view.destroy();
        }
      };
      h.sendEmptyMessageDelayed(0,500);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      a.a("Cart-Session onReceivedHttpError req=%s err=%s", request.toString(), errorResponse.toString());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      a.a("Cart-Session onReceivedSslError(" + view + "," + handler + "," + error + ")");
      super.onReceivedSslError(view, handler, error);
      // Beyond logging the error text, SSL errors get only the default handling from super.
      if(error != null) {
        a.b("Cart-Session receiveSslError =%s", error.toString());
      }
    }

    // Cookie からセッションとセッションキーを取り出してブロードキャストする
    public final void extractSessionKey(Context ctx, String url) {
      a.a("Cart-Session getSessionKey url=%s", url);

      if (TextUtils.isEmpty(CookieManager.getInstance().getCookie(url))) {
        a.a("Cart-Session getSessionKey empty");
        return;
      } else {

        String target = null;

        String cookieStr =  CookieManager.getInstance().getCookie(url);
        // Picks the first cookie piece that holds all three markers: the session prefix, an
        // ampersand and the key prefix.
        for (String item : cookieStr.split(";")) {

          int sessionStart = item.indexOf("nano=Session=");
          int sessionEnd = item.indexOf("&");
          int sessionKeyStart = item.indexOf("Key=");

          if (sessionStart >= 0 && sessionEnd >= 0 && sessionKeyStart >= 0) {
            target = item;
            break;
          }
        }

        if (target == null) {
          return;
        }

        int sessionStart = target.indexOf("nano=Session=");
        int sessionKeyStart = target.indexOf("Key=");

        // Example: the piece "nano=Session=S1&Key=K1" gives session S1, taken up to the first
        // ampersand, and key K1, taken from after Key= to the end of the piece.
        String session = target.substring(sessionStart + "nano=Session=".length(), target.indexOf("&"));
        String sessionKey = target.substring(sessionKeyStart + "Key=".length());


        a.e("Cart-Session session and sessionKey extracted");

        // The values go out as a local broadcast with action GET_CART_SESSION; this class does not
        // write them into its own fields.
        Intent intent = new Intent();
        intent.setAction("GET_CART_SESSION");
        intent.putExtra("EXTRA_CART_SESSION", session);
        intent.putExtra("EXTRA_CART_SESSION_KEY", sessionKey);

        a.a("Cart-Session sendBroadcast action=%s",intent.getAction());
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
      }
    }

  }

  //------------------------------------------------------------------------------------------------
  @Override
  public String toString() {
    // Builds a {name=value,...} summary of card number, rank, session and key, leaving out the
    // WebView and sessionChanged.
    return new StringBuilder()
        .append("{")
        .append("mMembersCardNumber=").append(membersCardNumber)
        .append(",mMembersCardRank=" + membersCardRank)
        .append(",mCartSession=" + cartSession)
        .append(",mCartSessionKey=" + cartSessionKey)
        .append("}")
        .toString();
  }
}
