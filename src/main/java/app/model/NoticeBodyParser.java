/*
 * Pulls the notice body text out of a column/value reply. At depth 5, a column element whose text
 * is c_notice_body arms a one-shot flag, and the text of the next value element becomes body.
 * Other values are read and dropped. The loop ends when the depth-1 result element closes or at
 * the document end, and errors are printed before body is returned.
 */
package app.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NoticeBodyParser {
    /**
     * Set to 1 on the first match and never cleared, even by a later parse call. Only the value that
     * directly follows a matching column is stored in body.
     */
    public int bodyFound = 0;
    /**
     * Kept between calls, so a parse that finds no c_notice_body column returns the body from an
     * earlier call, or null on the first call.
     */
    public String body = null;

    public String parse(final XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            boolean done = false;
            // Local to one call; it is cleared once a value is taken, so a later value in the same
            // reply cannot overwrite body unless another matching column comes first.
            boolean takeValue = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                int tagDepth;
                String name;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        tagDepth = parser.getDepth();
                        if (tagDepth == 2)
                            break;
                        if (tagDepth == 3)
                            break;
                        if (tagDepth == 4)
                            break;
                        if (tagDepth == 5) {
                            if (name.equalsIgnoreCase("column")) {
                                String columnName = parser.nextText();
                                // 大文字/小文字は区別しない
                                if (columnName.equalsIgnoreCase("c_notice_body")) {
                                    bodyFound = 1;
                                    takeValue = true;
                                }
                            }
                            if (name.equalsIgnoreCase("value")) {
                                final String aValue = parser.nextText();
                                if (takeValue) {
                                    body = aValue;
                                    takeValue = false;
                                }
                            }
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
        return body;
    }
}
