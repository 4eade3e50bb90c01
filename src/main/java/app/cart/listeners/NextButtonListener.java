/*
 * Forward-button handler for the issue web view: it moves forward only when the view has a forward
 * history entry, so a tap at the newest page does nothing.
 */
package app.cart.listeners;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.home.IssueWebViewFragment;

public class NextButtonListener implements View.OnClickListener {
    public final IssueWebViewFragment issueFragment;

    public NextButtonListener(IssueWebViewFragment fragment) {
        issueFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String tag = IssueWebViewFragment.TAG;
        if (issueFragment.webView.canGoForward()) {
            issueFragment.webView.goForward();
        }
    }
}
