/*
 * Handles a tap on a store link in the paired pager. It records an analytics event first, then
 * acts only if the fragment is current and clicks are not locked. Clicks are then locked, and the
 * URL is either routed directly through RenteNorFragment.routeUrl or handed to the fragment's
 * handler as message 401.
 */
package app.home.adapter;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.data.AnalyticsTracker;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;

public class StoreLinkClickListener implements View.OnClickListener {
    public final PairPagerAdapter parent;
    public final String url;

    public StoreLinkClickListener(PairPagerAdapter parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.instance.track("home_feature_detail", null);

        if (!parent.fragment.isCurrentFragment()) {
            return;
        }
        if (!parent.fragment.buttonClickLocked) {
            // The lock is set before either branch runs, so both routing and message 401 happen at
            // most once until the lock is released.
            parent.fragment.lockButtonClick();

            // Routes directly only when the URL is non-empty and is not the store's top page (with
            // or without a trailing slash), the topic list page, or a path under the store's "t"
            // section. Every other URL, including null or empty ones, goes to the handler as obj.
            if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "https://store.example/jp/")
                    && !TextUtils.equals(url, "https://store.example/jp")
                    && !url.startsWith("https://store.example/jp/topic/topiclist.aspx")
                    && !url.startsWith("https://store.example/jp/t/")) {
                RenteNorFragment.routeUrl(parent.fragment, url);
                return;
            }

            // 空URL・ストアのトップ・トピック一覧はメッセージで通知する
            Message msg = Message.obtain();
            msg.what = 401;
            msg.obj = url;
            parent.fragment.sendToHandler(msg);
        }
    }
}
