/*
 * Reads a login reply from an XmlPullParser into a fresh InfoTag, copying the text of c_loginId,
 * result_message and name elements into loginId, resultMessage and name. Tag names match ignoring
 * case, at any depth. The loop stops at the document end or when the depth-1 result element
 * closes. A parse or read error is printed, and the InfoTag filled so far is returned.
 */
package app.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import product.info.InfoTag;

public class LoginResultParser {
    /**
     * Replaced by a new InfoTag on each parse call, which also returns it.
     */
    public InfoTag result = null;

    public InfoTag parse(final XmlPullParser parser) {
        result = new InfoTag();
        try {
            int eventType = parser.getEventType();
            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name;
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("c_loginId")) {
                        // nextText leaves the parser on this element's END_TAG, so the next() at
                        // the end of the loop moves past it.
                        final String aLabel = parser.nextText();
                        result.loginId = aLabel;
                    } else
                    if (name.equalsIgnoreCase("result_message")) {
                        final String aLabel = parser.nextText();
                        result.resultMessage = aLabel;
                    } else
                    if (name.equalsIgnoreCase("name")) {
                        final String aLabel = parser.nextText();
                        result.name = aLabel;
                    } else
                    if (name.equalsIgnoreCase("message")) {
                        // the message text is read but not stored
                        parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("result")
                            && parser.getDepth() == 1) {
                        done = true;
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result; 
    }
}
