package app.util;

import android.content.Context;

/**
 * The two text colours of a goods list: the base colour of ordinary items and the accent colour
 * of highlighted ones (favourite, selected, sold out). The screens read the same two colours
 * under several names, so every name below is one of the two values.
 */
public class ColorScheme {
    /** Base colour. */
    public final int a;
    /** Accent colour, or the base colour when accents are off. */
    public final int c;

    public final int normalColor;
    public final int defaultColor;
    public final int listColor;
    public final int staggeredColor;

    public final int favoriteColor;
    public final int selectedColor;
    public final int soldOutColor;

    /**
     * @param context     unused; the colours come already resolved
     * @param baseColor   colour of ordinary items
     * @param accentColor colour of highlighted items
     * @param useAccent   false shows highlighted items in the base colour too
     */
    public ColorScheme(Context context, int baseColor, int accentColor, boolean useAccent) {
        this.a = baseColor;
        this.c = useAccent ? accentColor : baseColor;
        this.normalColor = a;
        this.defaultColor = a;
        this.listColor = a;
        this.staggeredColor = a;
        this.favoriteColor = c;
        this.selectedColor = c;
        this.soldOutColor = c;
    }
}
