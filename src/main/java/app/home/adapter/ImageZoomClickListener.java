/*
 * Opens the full-screen picture view for a product image when it is tapped, passing the image's
 * inner view and URL to ProductDetailsFragment.showFullScreenPicture. Taps are ignored while that
 * inner view is GONE or when the payload has no marker.
 */
package app.home.adapter;

import android.view.View;

import app.cart.listeners.ProductDetailsCallback;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class ImageZoomClickListener implements View.OnClickListener {

    public final LoadingImageView image;
    public final ProductDetailAdapter.InfoHolder.InfoPayload callback;
    public final String imageUrl;

    public ImageZoomClickListener(ProductDetailAdapter.InfoHolder movie,
                                  LoadingImageView image,
                                  ProductDetailAdapter.InfoHolder.InfoPayload callback,
                                  String imageUrl) {
        this.image = image;
        this.callback = callback;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View view) {
        if (image.getImageView().getVisibility() == View.GONE) {
            // Ignore taps while the image is hidden
            return;
        }
        // With no marker set, the tap does nothing. A marker must be a ProductDetailsCallback.
        ProductDetailAdapter.InfoPayloadMarker host = callback.marker;
        if (host != null) {
            // The marker's fragment is the one from which the full-screen picture is opened.
            ProductDetailsFragment.showFullScreenPicture(((ProductDetailsCallback) host).fragment, image.getImageView(), imageUrl);
        }
    }

}
