package app.listener;

import android.graphics.Bitmap;

/**
 * Receives the member photo that PhotoTask loaded.
 */
public interface PhotoListener {
    /**
     * The load finished; bitmap may be null (no photo), and the card then keeps its current one.
     */
    void onPhotoLoaded(Bitmap bitmap);
}
