package app.callback.mypage;

import android.text.style.ClickableSpan;
import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.mypage.RankDetailFragment;

/**
 * Clickable span on the "request here" part of the attention text of the rank detail screen
 * (despite its name, not a logger). A tap opens the customer service page in the in-app web view,
 * as the screen's information button does for its guide page.
 */
public class Logger extends ClickableSpan {

    /** Customer service top page, the same one MyPageFragment opens. */
    private static final String URL = "https://store.shop.example/jp/cs/cs-top.aspx";

    public final RankDetailFragment fragment;

    public Logger(RankDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // Like the information button, a tap is dropped unless this screen is the one on top.
        if (!fragment.isCurrentFragment()) {
            util.log.Logger.warn("no show Fragment");
            return;
        }
        fragment.showWebViewDefault("request", URL, null, false);
    }
}
