/*
 * Shows an in-app message as a full-screen web page with a close button in the top-right corner.
 * onAttach reads the "content" and "url" arguments. onCreateView builds the layout around a
 * MessageWebView and registers this fragment as its listener, and onStart then loads the inline
 * HTML or the URL. The close button, a web error and a link handed off to another app all lead to
 * closeFragment, which removes the fragment from its host activity and finishes that activity.
 * Closing depends on host being set; without it, closeFragment only logs.
 */
package inapp.message.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import evdenor.core.PushUtils;
import com.evdenor.manager.R;
import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;

import evdenor.core.PushLog;

public class MessageFragment2 extends Fragment implements View.OnClickListener, MessageWebView.WebListener {

    /**
     * Host of the fragment; closed together with it.
     */
    public interface Host {
    }

    /**
     * Address loaded only when content is empty; read from the "url" argument in onAttach.
     */
    @Nullable
    public String url;
    /**
     * Inline HTML from the "content" argument; when it is not empty it takes precedence over url.
     */
    @Nullable
    public String content;

    /**
     * Set in onAttach and used as the Context for every view built in onCreateView, so the
     * fragment must be attached before its view is created.
     */
    @Nullable
    public Activity activity;

    @Nullable
    public ImageButton closeButton;
    @Nullable
    public MessageWebView webView;

    /**
     * Receives close requests; while it is null, closeFragment returns without removing the
     * fragment or finishing anything.
     */
    @Nullable
    public Host host;

    public MessageFragment2() {
        PushLog.verbose("PIOMFF init");
    }

    public final void closeFragment() {
        PushLog.verbose("PIOMFF finish");
        if (this.host == null) {
            return;
        }
        // The host must be a EvdeNorMessageViewActivity, or this cast throws ClassCastException.
        EvdeNorMessageViewActivity activity = (EvdeNorMessageViewActivity) this.host;
        PushLog.verbose("PIOMVA oFC Fragment closed: " + "EvdeNorMessageFullscreenFragment");
        activity.removeFragment("EvdeNorMessageFullscreenFragment");
        activity.finish();
    }

    @Override
    public void onAttach(Activity activity) {
        PushLog.verbose("PIOMFF onAttach");
        super.onAttach(activity);
        this.activity = activity;
        Bundle extras = getArguments();
        PushLog.verbose("PIOMFF extras: " + extras);
        // Missing arguments leave nothing to show, so the fragment asks to close at once; a bundle
        // that lacks one of the keys leaves that field null, and onStart handles that case.
        if (extras != null) {
            this.content = extras.getString("content");
            this.url = extras.getString("url");
        } else {
            closeFragment();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is matched here; clicks from any other view this listener is set
        // on are ignored.
        if(v.equals(this.closeButton)) {
            // close on X click
            closeFragment();
        }
    }

    @Override
    public void onDestroy() {
        PushLog.verbose("PIOMFF oD");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        PushLog.verbose("PIOMFF oS content: " + this.content);
        if (!TextUtils.isEmpty(this.content)) {
            this.webView.loadDataWithBaseURL(null, this.content, "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(this.url)) {
            this.webView.loadUrl(this.url);
        } else {
            closeFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        PushLog.verbose("PIOMFF onCreateView");
        // The root is built in code to fill its parent rather than inflated, so the inflater and
        // container are not used.
        RelativeLayout rl = new RelativeLayout(this.activity);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webView = new MessageWebView(this.activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Web view margins are 12dp left and right and 20dp top and bottom, converted to pixels
        // for the screen density.
        layoutParams.setMargins(
                PushUtils.dpToPx(this.activity, 12),
                PushUtils.dpToPx(this.activity, 20),
                PushUtils.dpToPx(this.activity, 12),
                PushUtils.dpToPx(this.activity, 20)
        );
        this.webView.setLayoutParams(layoutParams);
        this.webView.setBackgroundColor(Color.rgb(238, 238, 238));
        // Registering this fragment routes page errors and external link launches back to
        // closeFragment.
        this.webView.listener = this;
        this.closeButton = new ImageButton(this.activity);
        this.closeButton.setBackgroundResource(R.drawable.evdenor_ic_close);
        // The close button is a 30dp square pinned to the top-right corner, 10dp down from the top
        // and 6dp in from the right edge.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                PushUtils.dpToPx(this.activity, 30), PushUtils.dpToPx(this.activity, 30));
        closeParams.setMargins(0, PushUtils.dpToPx(this.activity, 10),
                PushUtils.dpToPx(this.activity, 6),0);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        this.closeButton.setLayoutParams(closeParams);
        this.closeButton.setOnClickListener(this);
        // The close button is added after the web view, so it is drawn above the web view where
        // the two overlap.
        rl.addView(this.webView);
        rl.addView(this.closeButton);
        return rl;
    }

    /**
     * Progress, page-start and page-finish events are only logged; they do not change what is
     * shown.
     */
    @Override
    public void onProgressChanged2(int progress) {
        PushLog.debug("PIOMFF onPageLoadProgressChanged " + progress);
    }

    @Override
    public void onPageFinished2(String url) {
        PushLog.debug("MFF onPageLoadFinished " + url);
    }

    @Override
    public void onPageStarted2(String url, Bitmap favicon) {
        PushLog.debug("PIOMFF onPageLoadStarted " + url);
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        PushLog.debug("PIOMFF onReceivedError " + errorCode + ", " + description + ", " + failingUrl);
        closeFragment();
    }

    @Override
    public void onLinkClicked(String url) {
        // This is called only after another activity was started for the link, so the message
        // closes once the link has opened elsewhere.
        PushLog.debug("PIOMFF onItemClick " + url);
        closeFragment();
    }
}
