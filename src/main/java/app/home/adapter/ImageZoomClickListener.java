package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Opens the zoom view for one image URL when its image is tapped.
 */
public class ImageZoomClickListener implements View.OnClickListener {

    public final LoadingImageView image;
    public final ImageDialogHelper.ImageZoomHost.ImageZoomCallback callback;
    public final String imageUrl;

    public ImageZoomClickListener(ImageDialogHelper.ImageZoomHost movie,
                                  LoadingImageView image,
                                  ImageDialogHelper.ImageZoomHost.ImageZoomCallback callback,
                                  String imageUrl) {
        this.image = image;
        this.callback = callback;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View view) {
        // A hidden image gets no zoom view.
        if (image.getImageView().getVisibility() == View.GONE) {
            // Ignore taps while the image is hidden
            return;
        }
        // With no tab set, the tap does nothing.
        ImageDialogHelper.ProductDetailTab host = callback.tab;
        if (host != null) {
            host.openImageZoom(image.getImageView(), imageUrl);
        }
    }

}
