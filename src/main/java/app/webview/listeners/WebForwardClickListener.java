/*
 * Forward button listener for the web view: it moves one page forward in the WebView history only
 * when canGoForward() is true, so a click with no forward page is ignored.
 */
package app.webview.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import text.LogFormat;

import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;

public class WebForwardClickListener implements View.OnClickListener {
    public final @NonNull WebViewFragment fragment;

    public WebForwardClickListener(@NonNull final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final String TAG = WebViewFragment.TAG;
        LogFormat.concat("mNextButtom.onClick(", v, ")");
        if (fragment.webView.canGoForward()) {
            fragment.webView.goForward();
        }
    }
}
