/*
 * Callback that receives a Bitmap once one is available.
 */
package app.callback;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapReady(Bitmap bitmap);
}
