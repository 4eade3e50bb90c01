package jp.co.rentenor.crewmembersapp.activity.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.cart.listeners.CloseButtonListener;
import app.cart.listeners.IssueWebChromeClient;
import app.cart.listeners.IssueWebViewOkListener;
import app.cart.listeners.NextButtonListener;
import app.cart.listeners.PrevButtonListener;
import app.cart.listeners.ReloadButtonListener;
import app.cart.listeners.StopButtonListener;
import app.cart.listeners.WebViewRemoveListener;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

/**
 * Shows an issue page of the shop site that has no native screen (RenteNorFragment.routeUrl sends
 * every URL it cannot place here). The page sits in the web layout with back, forward, reload,
 * stop and close buttons. Close fades the page out and then goes back; a load error shows a
 * dialog whose OK does the same. Links to goods or categories inside the page open the app's own
 * screens.
 * <p>
 * Arguments: BUNDLE_ID_TAG (the fragment's tag) and BUNDLE_URL (the page to show).
 */
public class IssueWebViewFragment extends RenteNorFragment {

    /** Log tag; the button listeners read it. */
    public static final String TAG = IssueWebViewFragment.class.getSimpleName();

    /** Argument: the page to show. */
    public static final String BUNDLE_URL = "BUNDLE_URL";

    /** How long the close fade-out runs. */
    public static final long FADE_OUT_MILLIS = 300L;

    /** The page; null once the fade-out has removed it. */
    public WebView webView;

    /** The web layout (page and buttons) inside contentContainer; null once removed. */
    public View webViewLayout;

    /** Where the web layout is added. */
    public ViewGroup contentContainer;

    /** Set while the fade-out runs, so a second close does not start another. */
    public boolean closing = false;

    /** The page shown first. */
    public String url;

    public View backButton;
    public View forwardButton;
    public View headerBackButton;
    public View headerForwardButton;
    public View reloadButton;
    public View stopButton;
    public View closeButton;

    /** Covers the page until it has loaded. */
    public FrameLayout loadingOverlayContainer;
    public View loadingOverlay;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        url = args != null ? args.getString(BUNDLE_URL) : null;

        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_layout);
        loadingOverlayContainer = (FrameLayout) rootView.findViewById(R.id.overlay_container_3);
        loadingOverlay = inflater.inflate(R.layout.overlay, null);

        webViewLayout = inflater.inflate(R.layout.webview, contentContainer, false);

        backButton = webViewLayout.findViewById(R.id.back_button);
        backButton.setOnClickListener(new PrevButtonListener(this));
        headerBackButton = webViewLayout.findViewById(R.id.header_back_button);
        headerBackButton.setOnClickListener(new PrevButtonListener(this));
        forwardButton = webViewLayout.findViewById(R.id.forward_button);
        forwardButton.setOnClickListener(new NextButtonListener(this));
        headerForwardButton = webViewLayout.findViewById(R.id.header_forward_button);
        headerForwardButton.setOnClickListener(new NextButtonListener(this));
        reloadButton = webViewLayout.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(new ReloadButtonListener(this));
        stopButton = webViewLayout.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new StopButtonListener(this));
        closeButton = webViewLayout.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new CloseButtonListener(this));
        // Closing must always be possible, even before the first page has loaded.
        closeButton.setEnabled(true);

        webView = (WebView) webViewLayout.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setUserAgentString(settings.getUserAgentString() + " BrandAppAndroid");
        webView.setWebViewClient(new IssueWebViewClient());
        webView.setWebChromeClient(new IssueWebChromeClient(this));

        contentContainer.addView(webViewLayout);
        showOverlay();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Covers the page with the loading overlay; the reload button shows it while the page loads
     * again.
     */
    @Override
    public void showOverlay() {
        if (loadingOverlayContainer == null) {
            return;
        }
        loadingOverlayContainer.removeView(loadingOverlay);
        loadingOverlayContainer.addView(loadingOverlay);
        loadingOverlayContainer.setVisibility(View.VISIBLE);
        loadingOverlayContainer.bringToFront();
    }

    @Override
    public void removeOverlay() {
        if (loadingOverlayContainer == null) {
            return;
        }
        loadingOverlayContainer.removeView(loadingOverlay);
        loadingOverlayContainer.setVisibility(View.GONE);
    }

    /** Enables the history buttons as far as the page's history allows. */
    public final void updateButtons(boolean loading) {
        if (webView == null) {
            return;
        }
        reloadButton.setEnabled(!loading);
        reloadButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        stopButton.setEnabled(loading);
        stopButton.setVisibility(loading ? View.VISIBLE : View.GONE);
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
        CommonUtils.setViewEnabled(headerBackButton, webView.canGoBack());
        CommonUtils.setViewEnabled(headerForwardButton, webView.canGoForward());
    }

    /**
     * Fades the web layout out; when the fade ends, WebViewRemoveListener removes it and goes
     * back. Does nothing while a fade-out runs or once the layout is gone.
     */
    public static void fadeOutWebView(IssueWebViewFragment fragment) {
        if (fragment.closing || fragment.webViewLayout == null) {
            return;
        }
        fragment.closing = true;
        if (fragment.webView != null) {
            fragment.webView.stopLoading();
        }
        fragment.webViewLayout.animate()
                .alpha(0f)
                .setDuration(FADE_OUT_MILLIS)
                .setListener(new WebViewRemoveListener(fragment));
    }

    /** Closes the load error dialog if it is showing. */
    public static void dismissErrorDialog(IssueWebViewFragment fragment) {
        if (!fragment.isAdded()) {
            return;
        }
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag(ErrorDialogFragment.TAG);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /** Shows the load error dialog, replacing one already shown. */
    public final void showErrorDialog() {
        if (!isAdded()) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        if (manager.isStateSaved() || manager.findFragmentByTag(ErrorDialogFragment.TAG) != null) {
            return;
        }
        new ErrorDialogFragment().show(manager, ErrorDialogFragment.TAG);
    }

    /**
     * The load error dialog. Its parent must be the IssueWebViewFragment; OK closes the dialog and
     * the page.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public static final String TAG = IssueWebViewFragment.TAG + ".ErrorDialog";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            IssueWebViewFragment parent = (IssueWebViewFragment) getParentFragment();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_message, null);
            ((TextView) view.findViewById(R.id.message)).setText(R.string.web_view_reload_message);
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setPositiveButton(R.string.ok, new IssueWebViewOkListener(parent))
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
            return dialog;
        }
    }

    /** Follows the page's loading and routes links to the app's screens where it has them. */
    public class IssueWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            updateButtons(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            removeOverlay();
            updateButtons(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (webView == null || closing) {
                return false;
            }
            return handleUrl(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shown after the error page has settled, as the other web screens do.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (webViewLayout == null || closing) {
                    return;
                }
                View errorLayout = webViewLayout.findViewById(R.id.webviewerrorlayout);
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                removeOverlay();
                updateButtons(false);
                showErrorDialog();
            }, 500L);
        }
    }

    //////////////////////////////
    // screen state

    /** The page has its own buttons, so the toolbar is hidden; the tab bar stays. */
    public final void updateToolbar() {
        if (getNanoActivity() != null) {
            getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.NONE, false, true);
        }
    }

    @Override
    public void setPanelVisible(boolean visible) {
        updateToolbar();
    }

    /** Uncovered again: the page runs again. */
    @Override
    public void reload() {
        updateToolbar();
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Covered by another screen or its tab hidden: the page pauses. */
    @Override
    public void onAction() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Loads another page into the view. */
    @Override
    public void loadPage(String url, String title) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            showOverlay();
            webView.loadUrl(url);
        }
    }
}
