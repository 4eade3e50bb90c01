/*
 * A Header subclass whose constructor ignores both arguments, so title stays null.
 */
package ui.item;

import android.util.DisplayMetrics;

import app.coordinate.model.PromotionResponse;

public class EmptyItem extends Header {
    public EmptyItem(DisplayMetrics metrics, PromotionResponse.Promotion promotion) {
    }
}
