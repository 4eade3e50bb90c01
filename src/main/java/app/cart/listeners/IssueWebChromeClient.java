/*
 * Chrome client for the issue web view's fragment. It overrides the console-message,
 * progress-change and focus-request callbacks, and none of these overrides changes the web view or
 * the fragment. Every other callback keeps WebChromeClient's default behaviour.
 */
package app.cart.listeners;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.co.rentenor.crewmembersapp.activity.home.IssueWebViewFragment;

public class IssueWebChromeClient extends WebChromeClient {
    public final IssueWebViewFragment issueFragment;

    public IssueWebChromeClient(IssueWebViewFragment fragment) {
        issueFragment = fragment;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        String tag = IssueWebViewFragment.TAG;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        String tag = IssueWebViewFragment.TAG;
        String message = "showWebView().mWebView.onProgressChanged(" + view + "," + newProgress + ")";
    }

    @Override
    public void onRequestFocus(WebView view) {
        String tag = IssueWebViewFragment.TAG;
        String message = "showWebView().mWebView.onRequestFocus(" + view + ")";
    }
}
