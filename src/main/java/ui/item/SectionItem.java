/*
 * A Header row with an initially empty ItemWrapper list. The constructor ignores both arguments,
 * so title stays null.
 */
package ui.item;

import android.util.DisplayMetrics;

import app.coordinate.model.EventResponse;

import java.util.ArrayList;
import java.util.List;

public class SectionItem extends Header {
    public List<ItemWrapper> items = new ArrayList<>();

    public SectionItem(DisplayMetrics metrics, EventResponse.EventInfo event) {
    }
}
