package ui.item;

/**
 * Header of an issue page: its name, comment (HTML) and image path, all starting null.
 */
public class Label {
    public String name;
    public String comment;
    public String src;
}
