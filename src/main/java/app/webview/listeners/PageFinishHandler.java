/*
 * Handler posted when a web page has finished loading. It fades the fragment's root layout to full
 * opacity over 200 ms. When that fade ends or is cancelled, it hides the loading overlay and
 * refreshes the back/forward navigation buttons through WebViewFragment. Start and repeat events
 * only build log text. If the root layout is null, the message is ignored and neither the overlay
 * nor the buttons are touched.
 */
package app.webview.listeners;

import android.animation.Animator;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import text.LogFormat;

import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;

public class PageFinishHandler extends Handler {
    public final @NonNull WebViewFragment fragment;

    public PageFinishHandler(@NonNull final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        final String TAG = WebViewFragment.TAG;
        final String log = "NUWebViewClient.onPageFinished().h.handleMessage(" + msg + ")";

        // ページ読み込み完了
        if (fragment.rootLayout != null) {
            // ローディングビューを非表示にする
            fragment.rootLayout.animate().alpha(1f).setDuration(200)
                               .setListener(new Animator.AnimatorListener() {
                                   // Cancel does the same work as end, so an interrupted fade
                                   // still hides the overlay and updates the navigation buttons.
                                   @Override
                                   public void onAnimationCancel(
                                           Animator animation) {
                                       final String TAG = WebViewFragment.TAG;
                                       LogFormat.concat("NUWebViewClient.onPageFinished().h.handleMessage().mWebViewLayout.onAnimationCancel(", animation, ")");
                                       fragment.hideLoadingOverlay();
                                       WebViewFragment.updateNavigationButtons(fragment);
                                   }

                                   // Normal completion path: the overlay is hidden only after the
                                   // layout has become fully opaque.
                                   @Override
                                   public void onAnimationEnd(
                                           Animator animation) {
                                       final String TAG = WebViewFragment.TAG;
                                       LogFormat.concat("NUWebViewClient.onPageFinished().h.handleMessage().mWebViewLayout.onAnimationEnd(", animation, ")");
                                       fragment.hideLoadingOverlay();
                                       WebViewFragment.updateNavigationButtons(fragment);
                                   }

                                   // Start and repeat change no state; only end or cancel finish
                                   // the page-load UI.
                                   @Override
                                   public void onAnimationRepeat(
                                           Animator animation) {
                                       final String TAG = WebViewFragment.TAG;
                                       LogFormat.concat("NUWebViewClient.onPageFinished().h.handleMessage().mWebViewLayout.onAnimationRepeat(", animation, ")");
                                   }

                                   @Override
                                   public void onAnimationStart(
                                           Animator animation) {
                                       final String TAG = WebViewFragment.TAG;
                                       LogFormat.concat("NUWebViewClient.onPageFinished().h.handleMessage().mWebViewLayout.onAnimationStart(", animation, ")");
                                   }
                               });
        }
    }
}
