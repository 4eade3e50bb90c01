/*
 * Holds pickup URLs in a list created empty; pickupUrlKeys lists four key names.
 */
package app.model;

import java.util.ArrayList;

public class PickupUrlList {
    static public String[] pickupUrlKeys = { "pickup_url1", "pickup_url2",
            "pickup_url3", "pickup_url4" };
    public ArrayList<String> pickupUrls = null;

    public PickupUrlList() {
        pickupUrls = new ArrayList<String>();
    }
}
