/*
 * ImageLoader listener for one coordinate thumbnail: when loading finishes, it calls
 * setLoadingVisible(true) on that view, and progress updates are ignored. The adapter passed to
 * the constructor is not stored.
 */
package app.list.adapters;

import app.util.ImageLoader;

import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class LoadingImageCallback implements ImageLoader.ImageLoadListener {
    public final LoadingImageView imageView;

    public LoadingImageCallback(final CrewMemberAdapter crewMemberAdapter, final LoadingImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onLoadDone() {
        this.imageView.setLoadingVisible(true);
    }

    @Override
    public void onProgress(float i, float total) {}
}
