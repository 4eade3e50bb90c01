/*
 * Serializable holder for a named circular area: a center longitude and latitude, plus a radius.
 */
package com.talbeza.android.abfsdk;

import java.io.Serializable;

public class ABFCircularRegion implements Serializable {
    public String identifier;
    public Double longitude;
    public Double latitude;
    public Integer radius;
}
