/*
 * Routes a tap on a top banner by its URL. Two exact URLs go to the fragment's handler, and a
 * goods-prefixed URL opens product details with the part after the prefix. A few home and topic
 * URLs also go to the handler, and any other URL opens in the issue web view with the page title.
 * Accepted taps are tracked, and they lock further clicks before routing.
 */
package app.home.adapter;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.data.KarteManager;
import app.data.AnalyticsTracker;

public class UrlClickListener implements View.OnClickListener {
    public final String url;
    public final String eventLabel;
    public final String pageTitle;
    public final FeatureListHelper.TopBannerViewHolder owner;

    public UrlClickListener(FeatureListHelper.TopBannerViewHolder owner, String url, String eventLabel, String pageTitle) {
        this.owner = owner;
        this.url = url;
        this.eventLabel = eventLabel;
        this.pageTitle = pageTitle;
    }

    @Override
    public void onClick(View v) {
        KarteManager.ScreenEvent screenEvent = KarteManager.ScreenEvent.VIEW_FEATURE;
        // Rejected taps call getTag and send no analytics.
        if (!owner.fragment.isCurrentFragment()) {
            FeatureListHelper.getTag();
            return;
        }
        if (owner.fragment.buttonClickLocked) {
            FeatureListHelper.getTag();
            return;
        }
        AnalyticsTracker.instance.track("home_main_visual", null);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.HOME_MAIN_VISUAL, null, null);
        owner.fragment.lockButtonClick();

        if  (TextUtils.equals(this.url,"https://store.fashion.example/jp/c/c1010?category_type=1010&price_min=&price_max=&s_fg=1") ||
            TextUtils.equals(this.url,"https://store.fashion.example/jp/c/c1020?category_type=1020&price_min=&price_max=&s_fg=1")) {
              Message message = Message.obtain();
              message.what = 801;
              message.obj = this.url;
            owner.fragment.sendToHandler(message);
              KarteManager.instance.sendEvent(screenEvent, this.eventLabel, null);
        } else if(this.url.startsWith("https://store.fashion.example/jp/i/e")) {

            // GoodsURL
            String goodsUrl = this.url.substring("https://store.fashion.example/jp/i/e".length());
            // A URL made of the prefix followed by 12345 passes "12345"; this branch sends no
            // feature-view event.
            owner.fragment.showProductDetails(goodsUrl);

        }else {
            String url2 = url;

            boolean foundResponceUrl;
            // Only this branch calls getTag on an accepted tap.
            FeatureListHelper.getTag();
            // An empty URL also counts as found, but then no message is sent, so the tap only
            // locks and records the event.
            foundResponceUrl = TextUtils.isEmpty(url2) || TextUtils.equals(url2, "https://store.fashion.example/jp/") || TextUtils.equals(url2, "https://store.fashion.example/jp") || url2.startsWith("https://store.fashion.example/jp/topic/topiclist.aspx") || url2.startsWith("https://store.fashion.example/jp/t/");

            if (foundResponceUrl) {
                if (!TextUtils.isEmpty(this.url)) {

                    Message message = Message.obtain();
                    message.what = 401;
                    message.obj = this.url;
                    owner.fragment.sendToHandler(message);

                }

            } else {
                // Every other URL, including other pages on the same host, opens in the web view
                // titled with pageTitle.
                owner.fragment.showIssueWebView(this.pageTitle, this.url);

            }
            // Sent for both the handler and web-view outcomes of this branch.
            KarteManager.instance.sendEvent(screenEvent, this.eventLabel, null);

        }
    }
}
