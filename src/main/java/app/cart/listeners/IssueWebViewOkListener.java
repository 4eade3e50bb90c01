/*
 * OK-button handler for the issue web view's error dialog: it first dismisses the dialog through
 * the fragment, then starts the fragment's fade-out of the web view.
 */
package app.cart.listeners;

import android.content.DialogInterface;

import jp.co.rentenor.crewmembersapp.activity.home.IssueWebViewFragment;

public class IssueWebViewOkListener implements DialogInterface.OnClickListener {
    public final IssueWebViewFragment fragment;

    public IssueWebViewOkListener(IssueWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IssueWebViewFragment.dismissErrorDialog(fragment);
        IssueWebViewFragment.fadeOutWebView(fragment);
    }
}
