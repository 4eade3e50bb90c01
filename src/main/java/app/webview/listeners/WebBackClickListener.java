/*
 * Back button listener for the web view: it moves one page back in the WebView history only when
 * canGoBack() reports a previous page; otherwise the click does nothing.
 */
package app.webview.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import text.LogFormat;

import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;

public class WebBackClickListener implements View.OnClickListener {
    public final @NonNull WebViewFragment fragment;

    public WebBackClickListener(@NonNull final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final String TAG = WebViewFragment.TAG;
        LogFormat.concat("mPrevButtom.onClick(", v, ")");
        if (fragment.webView.canGoBack()) {
            fragment.webView.goBack();
        }
    }
}
