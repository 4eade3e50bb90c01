/*
 * Handles a tap on a feature banner. The tap is ignored unless the owning fragment is current and
 * its click lock is off; otherwise it records analytics, takes the lock, and opens content. A
 * banner with goods opens its issue. One without goods either hands a store-page URL to the
 * fragment's handler as message 401, or opens the URL in an issue web view.
 */
package app.home.adapter;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.data.AnalyticsTracker;
import app.data.KarteManager;

/**
 * バナーのクリックリスナ.
 */
public class BannerClickListener implements View.OnClickListener {

    public final FeatureAdapter.BannerViewHolder holder;

    public final FeatureAdapter.BannerViewHolder.BannerItem item;

    public BannerClickListener(FeatureAdapter.BannerViewHolder holder, FeatureAdapter.BannerViewHolder.BannerItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (!holder.fragment.isCurrentFragment()) {
            FeatureAdapter.getTag();
            return;
        }

        if (holder.fragment.buttonClickLocked) {
            FeatureAdapter.getTag();
            return;
        }
        // analytics
        AnalyticsTracker.instance.track("home_feature", null);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.VIEW_FEATURE, item.name, null);

        // The lock is taken before either branch, so a second tap is dropped by the check above
        // while buttonClickLocked stays set.
        holder.fragment.lockButtonClick();
        if (item.goods.isEmpty()) {
            String url = item.url;
            FeatureAdapter.getTag();
            // ストアのトップ/トピックのURL(または空)はハンドラに渡す
            boolean isStorePage = TextUtils.isEmpty(url)
                    || TextUtils.equals(url, "https://store.example/jp/")
                    || TextUtils.equals(url, "https://store.example/jp")
                    || url.startsWith("https://store.example/jp/topic/topiclist.aspx")
                    || url.startsWith("https://store.example/jp/t/");
            // An empty or null URL also counts as a store page, so it goes to the handler as
            // message 401 rather than to the web view.
            if (isStorePage) {
                Message m = Message.obtain();
                m.what = 401;
                m.obj = item.url;
                holder.fragment.sendToHandler(m);
            } else {
                holder.fragment.showIssueWebView(item.issueId, item.url);
            }
        } else {
            holder.fragment.showIssue(item.issueId);
        }
    }
}
