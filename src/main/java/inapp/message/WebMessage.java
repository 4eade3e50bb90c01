/*
 * Holds a web message's address or inline content and how to display it.
 */
package inapp.message;

import java.net.URL;

public final class WebMessage extends Message2 {

    public URL url;

    public DisplayType displayType;

    public String content;

}
