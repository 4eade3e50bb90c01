/*
 * Handles taps on a banner's scrim view. When the banner image is showing and the pager has a
 * banner callback, it opens the URL as a full-screen picture through that callback's fragment.
 */
package app.home.adapter;

import android.view.View;

import app.cart.listeners.ProductDetailsCallback;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class BannerImageClickListener implements View.OnClickListener {
    public final BannerPagerAdapter pager;

    public final LoadingImageView image;
    public final String url;

    public BannerImageClickListener(BannerPagerAdapter pager, LoadingImageView image, String url) {
        this.pager = pager;
        this.image = image;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        if (image.getImageView().getVisibility() == View.GONE) {
            return;
        }
        if (pager.bannerCallback != null) {
            if (CommonUtils.isClickThrottled(false)) {
                return;
            }
            // bannerCallback must be a ProductDetailsCallback here, or the cast fails.
            ProductDetailsFragment.showFullScreenPicture(((ProductDetailsCallback) pager.bannerCallback).fragment, image.getImageView(), url);
        }
    }
}
