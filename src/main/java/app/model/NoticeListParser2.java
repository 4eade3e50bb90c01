/*
 * Builds a list of ThemeItem notices from a record-based reply. Each depth-3 record start tag adds
 * a new item through addRecord. Depth-5 column/value pairs then fill that newest item: a column
 * tag sets columnState, and the following value is written to the field that state maps to.
 * Parsing stops when the depth-1 result element closes or at the document end; on an error the
 * stack trace is printed and the items built so far are returned.
 */
package app.model;

import app.theme.ThemeItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NoticeListParser2 {
    /**
     * Codes are 2 notice id, 3 type, 4 publish date, 5 display order, 6 kind, 7 title and 8 read
     * flag, while 0 means the value is ignored. The code carries over from the last column tag,
     * even into the next record.
     */
    public int columnState = 0;
    public ArrayList<ThemeItem> notices = null;
    /**
     * Position of the newest item in notices; values are written there, so a value tag must come
     * after its record's start tag.
     */
    public int index = -1;

    public ArrayList<ThemeItem> parse(XmlPullParser parser) {
        notices = new ArrayList<ThemeItem>();
        try {
            int eventType = parser.getEventType();
            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                int tagDepth;
                String name;
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    tagDepth = parser.getDepth();
                    if (tagDepth == 2)
                        break;
                    if (tagDepth == 3) {
                        if (name.equalsIgnoreCase("record")) {
                            addRecord();
                        }
                        break;
                    }
                   
                    if (tagDepth == 4){
                        break;
                    }
                    
                    if (tagDepth == 5) {
                        if (name.equalsIgnoreCase("column")) {
                            final String aLabel = parser.nextText();
                            // c_name0 is not stored, so its value is skipped.
                            if (aLabel.equalsIgnoreCase("c_name0")) {
                                columnState = 0;
                            } else if (aLabel.equalsIgnoreCase("c_notice_id")) {
                                columnState = 2;
                            } else if (aLabel.equalsIgnoreCase("c_notice_type")) {
                                columnState = 3;
                            } else if (aLabel.equalsIgnoreCase("c_notice_publish_date")) {
                                columnState = 4;
                            } else if (aLabel.equalsIgnoreCase("c_notice_display_order")) {
                                columnState = 5;
                            } else if (aLabel.equalsIgnoreCase("c_notice_kind")) {
                                columnState = 6;
                            } else if (aLabel.equalsIgnoreCase("c_notice_title")) {
                                columnState = 7;
                            } else if (aLabel.equalsIgnoreCase("c_v_notice_read")) {
                                columnState = 8;
                            } else {
                                columnState = 0;
                            }
                        } else if (name.equalsIgnoreCase("value")) {
                            final String valueText = parser.nextText();
                            // The ThemeItem fields do not follow the column names: the notice type
                            // goes to title, the publish date to imageUrl, the display order to
                            // sortKey, the title to linkUrl and the read flag to description.
                            switch (columnState) {
                            // Example: column c_notice_id followed by value 17 sets the current
                            // item's code to 17.
                            case 2:
                                notices.get(index).code = valueText;
                                break;
                            case 3:
                                notices.get(index).title = valueText;
                                break;
                            case 4:
                                notices.get(index).imageUrl = valueText;
                                break;
                            case 5:
                                notices.get(index).sortKey = valueText;
                                break;
                            case 6:
                                // the kind is not stored
                                notices.get(index);
                                break;
                            case 7:
                                notices.get(index).linkUrl = valueText;
                                break;
                            case 8:
                                notices.get(index).description = valueText;
                                break;

                            default:
                                break;
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("result") && parser.getDepth() == 1) {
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
        return notices;
    }

    /**
     * Adds a new ThemeItem typed VISIONARY and moves index onto it; with a fresh parser, the first
     * record moves index from -1 to 0.
     */
    public final void addRecord() {
        index++;
        ThemeItem item = new ThemeItem();
        notices.add(item);
        notices.get(index).type = ThemeItem.ThemeType.VISIONARY;
    }

}
