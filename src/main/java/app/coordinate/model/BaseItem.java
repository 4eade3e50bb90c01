/*
 * Session, key and customer strings shared by the item classes that extend it.
 */
package app.coordinate.model;

public class BaseItem {
    public String session;
    public String key;
    public String customer;
}
