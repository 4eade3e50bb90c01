/*
 * Stop button listener that halts any page load on the fragment's WebView. Unlike back and
 * forward, it calls stopLoading directly, with no state check and no overlay change.
 */
package app.webview.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import text.LogFormat;

import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;

public class WebStopClickListener implements View.OnClickListener {
    public final @NonNull WebViewFragment fragment;

    public WebStopClickListener(@NonNull final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final String TAG = WebViewFragment.TAG;
        LogFormat.concat("mStopButtom.onClick(", v, ")");
        fragment.webView.stopLoading();
    }
}
