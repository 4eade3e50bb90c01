/*
 * Reload button listener that shows the fragment's overlay and then asks the WebView to reload the
 * current page. Apart from these two calls, the handler only builds log text.
 */
package app.webview.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import text.LogFormat;

import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;

public class WebReloadClickListener implements View.OnClickListener {
    public final @NonNull WebViewFragment fragment;

    public WebReloadClickListener(@NonNull final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final String TAG = WebViewFragment.TAG;
        LogFormat.concat("mReloadButtom.onClick(", v, ")");
        fragment.showOverlay();
        fragment.webView.reload();
    }
}
