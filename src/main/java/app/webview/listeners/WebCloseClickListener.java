/*
 * Close button listener that asks WebViewFragment to close this fragment with the flag set to
 * false, unlike WebCloseConfirmListener, which passes true after dismissing the error dialog.
 */
package app.webview.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import text.LogFormat;

import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;

public class WebCloseClickListener implements View.OnClickListener {
    public final @NonNull WebViewFragment fragment;

    public WebCloseClickListener(@NonNull final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final String TAG = WebViewFragment.TAG;
        LogFormat.concat("webViewClose.onClick(", v, ")");

        WebViewFragment.closeWebView(fragment, false);
    }
}
