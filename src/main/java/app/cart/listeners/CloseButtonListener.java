/*
 * Close-button handler for the issue web view; a tap calls the fragment's fadeOutWebView to start
 * fading the web view out.
 */
package app.cart.listeners;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.home.IssueWebViewFragment;

public class CloseButtonListener implements View.OnClickListener {
    public final IssueWebViewFragment issueFragment;

    public CloseButtonListener(IssueWebViewFragment fragment) {
        issueFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String tag = IssueWebViewFragment.TAG;
        IssueWebViewFragment.fadeOutWebView(issueFragment);
    }
}
