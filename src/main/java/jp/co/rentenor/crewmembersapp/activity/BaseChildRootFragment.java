package jp.co.rentenor.crewmembersapp.activity;

import app.callback.BannerHost;

/**
 * Base of the first screen of a tab (favourites, my page, search, store). Its tab container
 * (BaseContainerFragment) calls registerBanner(context) before adding it, so the screen can set
 * its arguments (tag, login state), and showBannerView() when the tab is tapped again while the
 * screen is on top, so it scrolls back to its top.
 */
public abstract class BaseChildRootFragment extends RenteNorFragment implements BannerHost {
}
