/*
 * Holds one coordinate entry as Gson maps it from the JSON keys named in SerializedName. Every
 * value, prices and quantity included, is kept as a String.
 */
package app.store.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Coordinate implements Serializable {

    @SerializedName("coordinate")
    public String coordinate;

    @SerializedName("coordinate_image_url")
    public String coordinateImageUrl;

    /**
     * Quantity and all prices stay Strings exactly as received, so they must be parsed before any
     * arithmetic.
     */
    @SerializedName("quantity")
    public String quantity;

    /**
     * The _1 and _2 keys form two parallel sets of genre, price and sale price.
     */
    @SerializedName("genre_name_1")
    public String genreName1;

    @SerializedName("price_1")
    public String price1;

    @SerializedName("sale_price_1")
    public String salePrice1;

    @SerializedName("genre_name_2")
    public String genreName2;

    @SerializedName("price_2")
    public String price2;

    @SerializedName("sale_price_2")
    public String salePrice2;
}
