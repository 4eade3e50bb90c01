/*
 * Reload-button handler for the issue web view: it shows the fragment's overlay first, then
 * reloads the current page, so the overlay is up during the reload.
 */
package app.cart.listeners;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.home.IssueWebViewFragment;

public class ReloadButtonListener implements View.OnClickListener {
    public final IssueWebViewFragment issueFragment;

    public ReloadButtonListener(IssueWebViewFragment fragment) {
        issueFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String tag = IssueWebViewFragment.TAG;
        issueFragment.showOverlay();
        issueFragment.webView.reload();
    }
}
