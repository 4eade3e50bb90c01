/*
 * A Header row with a title and body text. Both constructors set only these two fields and ignore
 * metrics and topgap. LayoutMode offers STAGGERED and LIST.
 */
package ui.item;

import android.util.DisplayMetrics;

import java.util.ArrayList;

public class TextItem extends Header {
    public enum LayoutMode { STAGGERED, LIST};

    public String text;

    public TextItem(DisplayMetrics metrics, String title, String text) {
        new ArrayList<>();
        this.title = title;
        this.text = text;
    }

    public TextItem(DisplayMetrics metrics, String title, String text, boolean topgap) {
        new ArrayList<>();
        this.title = title;
        this.text = text;
    }
}
