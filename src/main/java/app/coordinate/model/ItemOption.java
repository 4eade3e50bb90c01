/*
 * Plain holder for an option's id, value and label strings.
 */
package app.coordinate.model;

public class ItemOption {
    public String id;
    public String value;
    public String label;
}
