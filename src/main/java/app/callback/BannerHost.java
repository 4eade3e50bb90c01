/*
 * Contract with two methods: registering a banner against a Context and showing the banner view.
 */
package app.callback;

import android.content.Context;

public interface BannerHost {

    void registerBanner(Context context);

    void showBannerView();
}
