/*
 * On a successful load, it stores the reported width and height as the activity's image size and
 * then schedules scaling, in that order; a failed load changes nothing.
 */
package app.cart.listeners;

import android.util.SizeF;

import app.util.ImageLoader;

import jp.co.rentenor.crewmembersapp.activity.home.PictureFullScreenActivity;

public final class PictureSizeListener implements ImageLoader.ImageLoadListener {
    public final PictureFullScreenActivity activity;

    public PictureSizeListener(PictureFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(float width, float height) {
        activity.setImageSize(new SizeF(width, height));
        activity.scheduleScale();
    }

    @Override
    public void onFailure() {
    }
}
