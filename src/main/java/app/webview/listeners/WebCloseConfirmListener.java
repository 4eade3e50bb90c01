/*
 * Dialog button listener that dismisses the fragment's error dialog first and then closes the web
 * view with the flag set to true, whichever button was pressed.
 */
package app.webview.listeners;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;

public class WebCloseConfirmListener
        implements DialogInterface.OnClickListener {
    public @NonNull final WebViewFragment fragment;

    public WebCloseConfirmListener(@NonNull final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebViewFragment.dismissErrorDialog(fragment);
        WebViewFragment.closeWebView(fragment, true);
    }
}
