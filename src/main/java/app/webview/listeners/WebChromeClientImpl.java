/*
 * WebChromeClient for the web view fragment. The console, progress and focus callbacks only build
 * log text. onShowFileChooser stores the page's file callback on the fragment. It then either
 * launches image capture right away or first requests camera and storage permission, leaving the
 * result to be delivered through the fragment later.
 */
package app.webview.listeners;

import android.Manifest;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.activity.web.WebViewFragment;

public class WebChromeClientImpl extends WebChromeClient {
    public final @NonNull WebViewFragment fragment;

    public WebChromeClientImpl(@NonNull final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber,
                                 String sourceID) {
        final String TAG = WebViewFragment.TAG;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        final String TAG = WebViewFragment.TAG;
        final String msg = "showWebView().mWebView.onProgressChanged(" + view +
                "," + newProgress + ")";
    }

    @Override
    public void onRequestFocus(WebView view) {
        final String TAG = WebViewFragment.TAG;
        final String msg = "showWebView().mWebView.onRequestFocus(" +
                view + ")";
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Only one chooser may be pending: an older callback is answered with null (no file)
        // before it is replaced, because WebView expects every file callback to receive a value.
        if (fragment.filePathCallback != null) {
            fragment.filePathCallback.onReceiveValue(null);
            fragment.filePathCallback = null;
        }

        fragment.filePathCallback = filePathCallback;

        // Capture starts immediately in standalone mode or when camera permission is already
        // granted, and the returned URI is kept on the fragment.
        if (fragment.isStandalone || CommonUtils.hasCameraPermission(
                fragment.getNanoActivity())) {
            fragment.cameraImageUri =
                    CommonUtils.launchImageCapture(fragment.getActivity());
        } else {
            // Otherwise permissions are requested with request code 19; the callback stays stored,
            // but no capture starts here.
            fragment.getNanoActivity().permissionRequester.requestPermissions(19,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
        }
        // Returning true tells WebView the app handles the chooser and will call filePathCallback
        // itself.
        return true;
    }
}
