package inapp.message;

/**
 * Message built from text fields; each field starts null.
 */
public final class TextMessage extends Message2 {

    /**
     * Title text of the message.
     */
    public String title;

    /**
     * Body text of the message.
     */
    public String body;

    /**
     * Button text of the message.
     */
    public String buttonText;

    /**
     * Link of the message.
     */
    public String link;


}
