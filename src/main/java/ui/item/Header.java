/*
 * Base row type; its only field is title, which is null until set.
 */
package ui.item;

public class Header {
    public String title;
}
