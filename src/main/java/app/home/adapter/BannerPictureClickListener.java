package app.home.adapter;

import android.view.View;

import app.cart.listeners.ProductDetailsListener;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Tap on a banner image of the product details pager: opens the screenshot screen for that image
 * (save or share it with the goods name and price).
 */
public class BannerPictureClickListener implements View.OnClickListener {
    public final BannerPagerAdapter pager;
    public final LoadingImageView image;
    public final String url;

    public BannerPictureClickListener(BannerPagerAdapter pager, LoadingImageView image, String url) {
        this.pager = pager;
        this.image = image;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Nothing opens while the image is hidden or when no listener is set. The listener must be
        // a ProductDetailsListener, or the cast throws.
        if (image.getImageView().getVisibility() == View.GONE || pager.bannerListener == null) {
            return;
        }
        if (CommonUtils.isClickThrottled(false)) {
            return;
        }
        ProductDetailsFragment fragment = ((ProductDetailsListener) pager.bannerListener).fragment;
        ProductDetailsFragment.showScreenshot(fragment, image.getImageView(), url);
    }
}
