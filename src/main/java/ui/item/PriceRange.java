package ui.item;

import app.coordinate.model.GoodsSummary;

/**
 * Minimum and maximum summaries, each with an int index.
 */
public class PriceRange extends Header {
    public int minIndex;
    public int maxIndex;
    public GoodsSummary min;
    public GoodsSummary max;
}
