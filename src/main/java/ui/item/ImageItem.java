/*
 * A Header row carrying one promotion. The metrics argument is not used, and title stays null.
 */
package ui.item;

import android.util.DisplayMetrics;

import app.coordinate.model.PromotionResponse;

public class ImageItem extends Header {
    public PromotionResponse.Promotion promotion;

    public ImageItem(DisplayMetrics metrics, PromotionResponse.Promotion promotion) {
        this.promotion = promotion;
    }
}
