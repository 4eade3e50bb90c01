/*
 * Holds a single string value, which is null until a caller assigns it.
 */
package product.token;

public class Token {
    public String value = null;
}
