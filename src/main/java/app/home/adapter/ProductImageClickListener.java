/*
 * Opens a full-screen view of a product image on tap. It passes the product details fragment, the
 * inner image view and the image URL to ProductDetailsFragment.showFullScreenPicture.
 */
package app.home.adapter;

import android.view.View;

import app.cart.listeners.ProductDetailsCallback;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class ProductImageClickListener implements View.OnClickListener {
    public final LoadingImageView imageView;
    public final ProductDetailAdapter.InfoHolder.InfoPayload holder;
    public final String imageUrl;

    /**
     * The info holder argument is not stored; the image view, the payload and the URL are kept.
     */
    public ProductImageClickListener(ProductDetailAdapter.InfoHolder infoHolder, LoadingImageView imageView, ProductDetailAdapter.InfoHolder.InfoPayload holder, String imageUrl) {
        this.imageView = imageView;
        this.holder = holder;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the inner image view is GONE.
        if (imageView.getImageView().getVisibility() == View.GONE) {
            return;
        }
        // Without a marker, no zoom opens. A marker must be a ProductDetailsCallback, or the cast
        // throws.
        final ProductDetailAdapter.InfoPayloadMarker callback = holder.marker;
        if (callback != null) {
            ProductDetailsFragment.showFullScreenPicture(((ProductDetailsCallback) callback).fragment,
                    imageView.getImageView(), imageUrl);
        }
    }
}
