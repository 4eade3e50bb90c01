/*
 * Holds one string value, null until a caller sets it.
 */
package app.model;

public class Reference {

    public String value = null;
    
    public Reference() {
    }
}
