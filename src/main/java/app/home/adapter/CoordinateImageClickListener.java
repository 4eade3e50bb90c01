/*
 * Opens the full-screen picture view when a pager image is tapped. Nothing happens if the image
 * view is hidden, if the adapter has no listener, or if the click throttle rejects the tap.
 */
package app.home.adapter;

import android.view.View;

import app.cart.listeners.CoordinateDetailsCallback;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.activity.home.CoordinateDetailsFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class CoordinateImageClickListener implements View.OnClickListener {
    public final ImagePagerAdapter parent;
    public final LoadingImageView imageView;
    public final String url;

    public CoordinateImageClickListener(ImagePagerAdapter parent, LoadingImageView imageView, String url) {
        this.parent = parent;
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        if (imageView.getImageView().getVisibility() == View.GONE) return;

        if (parent.listener != null) {
            // The tap is dropped when isClickThrottled returns true. parent.listener is cast to
            // CoordinateDetailsCallback to reach the fragment that hosts the full-screen view.
            boolean ignoreClick = CommonUtils.isClickThrottled(false);
            if(!ignoreClick)
                CoordinateDetailsFragment.openFullScreenPicture(((CoordinateDetailsCallback)parent.listener).fragment, imageView.getImageView(), url);
        }
    }
}
