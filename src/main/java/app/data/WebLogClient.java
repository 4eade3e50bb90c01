/*
 * Keeps WebViewClient's default handling, passing each finished page's URL to n.a.a.a and each
 * failed request's URL and error code to n.a.a.b.
 */
package app.data;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebLogClient extends WebViewClient {

	public WebView popupWebView;
	public WebView webView;

	public static WebLogClient instance = null;

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		n.a.a.a("onPageFinished url=%s", url);
	}

	/**
	 * This overload exists from API 23, which TargetApi records, and earlier platform versions
	 * never call it.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		n.a.a.b("onReceivedError url=%s errorCode=%s", request.getUrl(), error.getErrorCode());
	}

}
