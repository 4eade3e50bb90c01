/*
 * Stop-button handler for the issue web view: a tap stops any page load in progress on the
 * fragment's web view.
 */
package app.cart.listeners;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.home.IssueWebViewFragment;

public class StopButtonListener implements View.OnClickListener {
    public final IssueWebViewFragment issueFragment;

    public StopButtonListener(IssueWebViewFragment fragment) {
        issueFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String tag = IssueWebViewFragment.TAG;
        issueFragment.webView.stopLoading();
    }
}
