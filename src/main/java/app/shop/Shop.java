package app.shop;

/**
 * One shop of the CRM shop master, as read by {@link app.model.ShopListParser}: code, display
 * name, location and geofence data, opening hours and address. Every value is kept as the text
 * the server sent.
 */
public class Shop {

    /** Shop code (c_shop_code); the key of the shop cache and the geofence request id. */
    public String code;
    /** Display name: the received name without the brand prefix, plus the app's suffix. */
    public String name;
    /** The name exactly as received (c_shop_name). */
    public String rawName;
    public String latitude;
    public String longitude;
    /** Region number, "1" to "10"; the shop lists are grouped by it. */
    public String region;
    /** Geofence radius in metres. */
    public String radius;
    public String accuracy;
    public String openTime;
    public String closeTime;
    public String zipCode;
    public String address1;
    public String address2;
    public String address3;
    public String notice;

    public Shop() {
    }

    /** A shop known only by code, name and region, such as the online store. */
    public Shop(String code, String name, String region) {
        this.code = code;
        this.name = name;
        this.region = region;
    }

    @Override
    public String toString() {
        return "{code=" + code + ",name=" + name + ",region=" + region
                + ",latitude=" + latitude + ",longitude=" + longitude + "}";
    }
}
