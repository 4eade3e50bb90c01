package inapp.message;

/**
 * Base for in-app messages; subclasses add what is shown.
 */
public class Message2 {
    /**
     * Name of the message.
     */
    public String name;

}
