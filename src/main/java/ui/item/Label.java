package ui.item;

/**
 * Text with a link and a hint, all starting null.
 */
public class Label {
    public String text;
    public String link;
    public String hint;
}
