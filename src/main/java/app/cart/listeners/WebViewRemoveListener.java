/*
 * Animator listener that removes the issue web view's layout from the fragment's container when
 * the animation stops. Cancel and end both remove the layout, clear the fragment's closing flag
 * and make one back press on the activity. Android's Animator calls onAnimationEnd after
 * onAnimationCancel, so the cancelled field stops that end call from pressing back a second time.
 */
package app.cart.listeners;

import android.animation.Animator;

import jp.co.rentenor.crewmembersapp.activity.home.IssueWebViewFragment;

public class WebViewRemoveListener implements Animator.AnimatorListener {
    public final IssueWebViewFragment issueFragment;
    private boolean cancelled;

    public WebViewRemoveListener(IssueWebViewFragment fragment) {
        issueFragment = fragment;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        String tag = IssueWebViewFragment.TAG;
        issueFragment.closing = false;
        issueFragment.contentContainer.removeView(issueFragment.webViewLayout);
        issueFragment.getNanoActivity().onBackPressed();
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        String tag = IssueWebViewFragment.TAG;
        issueFragment.contentContainer.removeView(issueFragment.webViewLayout);
        // Only the end callback drops the fragment's references to the layout and web view, so the
        // web view button handlers need a new web view after this.
        issueFragment.webViewLayout = null;
        issueFragment.webView = null;
        issueFragment.closing = false;
        if (!cancelled) {
            issueFragment.getNanoActivity().onBackPressed();
        }
        // Reset so a later run of the same listener presses back again.
        cancelled = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        String tag = IssueWebViewFragment.TAG;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        String tag = IssueWebViewFragment.TAG;
    }
}
