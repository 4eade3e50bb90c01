/*
 * Back-button handler for the issue web view: it steps back in the view's history only when there
 * is an earlier entry; otherwise the tap is ignored.
 */
package app.cart.listeners;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.home.IssueWebViewFragment;

public class PrevButtonListener implements View.OnClickListener {
    public final IssueWebViewFragment issueFragment;

    public PrevButtonListener(IssueWebViewFragment fragment) {
        issueFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String tag = IssueWebViewFragment.TAG;
        if (issueFragment.webView.canGoBack()) {
            issueFragment.webView.goBack();
        }
    }
}
