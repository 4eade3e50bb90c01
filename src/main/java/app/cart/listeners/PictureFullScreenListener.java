/*
 * Image-load listener for the full-screen picture screen. Success and failure both start the
 * activity's postponed enter transition, so the transition runs even when the image fails to load;
 * the reported size is not used.
 */
package app.cart.listeners;

import androidx.core.app.ActivityCompat;

import jp.co.rentenor.crewmembersapp.activity.home.PictureFullScreenActivity;

import app.util.ImageLoader;

public final class PictureFullScreenListener implements ImageLoader.ImageLoadListener {
    public final PictureFullScreenActivity activity;

    public PictureFullScreenListener(PictureFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        ActivityCompat.startPostponedEnterTransition(activity);
    }

    @Override
    public void onSuccess(float width, float height) {
        ActivityCompat.startPostponedEnterTransition(activity);
    }
}
