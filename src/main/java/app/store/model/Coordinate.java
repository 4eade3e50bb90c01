package app.store.model;

import java.io.Serializable;

import e.f.d.b0.c_2;

/**
 * One coordinate entry; all values stay strings, and suffixes 1 and 2 pair each genre name with
 * its own price and sale price.
 */
public class Coordinate implements Serializable {

    @c_2("coordinate")
    public String coordinate;

    @c_2("coordinate_image_url")
    public String coordinateImageUrl;

    @c_2("quantity")
    public String quantity;

    @c_2("genre_name_1")
    public String genreName1;

    @c_2("price_1")
    public String price1;

    @c_2("sale_price_1")
    public String salePrice1;

    @c_2("genre_name_2")
    public String genreName2;

    @c_2("price_2")
    public String price2;

    @c_2("sale_price_2")
    public String salePrice2;
}
