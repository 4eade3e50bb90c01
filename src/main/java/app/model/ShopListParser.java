/*
 * Builds a list of Shop objects from a record-based reply, reading a default name suffix from app
 * resources first. A depth-3 record start tag adds a new Shop. Depth-5 column/value pairs then
 * fill the newest Shop: the column tag sets columnState, and the following value goes to the Shop
 * field for that state. Shop names pass through setShopName, which receives the name with the
 * resource suffix added and strips the brand text. Parsing ends when the depth-1 result element
 * closes or at the document end, and errors are printed before the shops built so far are
 * returned.
 */
package app.model;

import android.content.Context;

import app.R;
import app.shop.Shop;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShopListParser {
    /**
     * Codes 1 to 14 follow the order of the column checks in parse, from c_shop_code to
     * c_shop_notice, and 0 means the value is dropped. The code keeps its value until the next
     * column tag, even across records.
     */
    public int columnState = 0;
    public ArrayList<Shop> shops = null;
    /**
     * Index of the newest Shop; every value and setShopName write there, so a value needs a record
     * start tag before it.
     */
    public int index = -1;
    /**
     * Looked up from R.string.s_define_shopName at the start of each parse and added to the end of
     * each shop name.
     */
    public String defaultName;

    public ArrayList<Shop> parse(XmlPullParser parser, Context context) {
        // Runs before shops is reset and outside the try, so an exception here leaves the previous
        // shops and index untouched.
        defaultName = context.getString(R.string.s_define_shopName);
        shops = new ArrayList<Shop>();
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
                    // Each record start tag at depth 3 adds one Shop, so the list holds one Shop
                    // per record tag read in this call.
                    if (tagDepth == 3) {
                        if (name.equalsIgnoreCase("record")) {
                            index++;
                            Shop shop = new Shop();
                            shops.add(shop);
                        }
                        break;
                    }
                    if (tagDepth == 4)
                        break;
                    if (tagDepth == 5) {
                        if (name.equalsIgnoreCase("column")) {
                            final String aLabel = parser.nextText();
                            if (aLabel.equalsIgnoreCase("c_shop_code")) {
                                columnState = 1;
                            } else if (aLabel.equalsIgnoreCase("c_shop_name")) {
                                columnState = 2;
                            } else if (aLabel.equalsIgnoreCase("c_shop_latitude")) {
                                columnState = 3;
                            } else if (aLabel.equalsIgnoreCase("c_shop_longitude")) {
                                columnState = 4;
                            } else if (aLabel.equalsIgnoreCase("c_shop_region")) {
                                columnState = 5;
                            } else if (aLabel.equalsIgnoreCase("c_shop_radius")) {
                                columnState = 6;
                            } else if (aLabel.equalsIgnoreCase("c_shop_accuracy")) {
                                columnState = 7;
                            } else if (aLabel.equalsIgnoreCase("c_shop_open_dtime")) {
                                columnState = 8;
                            } else if (aLabel.equalsIgnoreCase("c_shop_close_dtime")) {
                                columnState = 9;
                            } else if (aLabel.equalsIgnoreCase("c_shop_zip_code")) {
                                columnState = 10;
                            } else if (aLabel.equalsIgnoreCase("c_shop_address1")) {
                                columnState = 11;
                            } else if (aLabel.equalsIgnoreCase("c_shop_address2")) {
                                columnState = 12;
                            } else if (aLabel.equalsIgnoreCase("c_shop_address3")) {
                                columnState = 13;
                            } else if (aLabel.equalsIgnoreCase("c_shop_notice")) {
                                columnState = 14;
                            } else {
                                // Any other column name sets 0, so its value is read and dropped.
                                columnState = 0;
                            }
                        } else if (name.equalsIgnoreCase("value")) {
                            final String valueText = parser.nextText();
                            // Example: column c_shop_latitude followed by value 35.6 sets the
                            // newest Shop's latitude to the text 35.6; values stay strings.
                            switch (columnState) {
                            case 1:
                                shops.get(index).code = valueText;
                                break;
                            case 2:
                                // name gets the name plus defaultName with the brand prefix
                                // removed; rawName keeps the text exactly as received. Example:
                                // "sample・brand Shibuya" becomes "Shibuya" followed by
                                // defaultName.
                                setShopName(valueText+defaultName);
                                shops.get(index).rawName = valueText;
                                break;
                            case 3:
                                shops.get(index).latitude = valueText;
                                break;
                            case 4:
                                shops.get(index).longitude = valueText;
                                break;
                            case 5:
                                shops.get(index).region = valueText;
                                break;
                            case 6:
                                shops.get(index).radius = valueText;
                                break;
                            case 7:
                                shops.get(index).accuracy = valueText;
                                break;
                            case 8:
                                shops.get(index).openTime = valueText;
                                break;
                            case 9:
                                shops.get(index).closeTime = valueText;
                                break;
                            case 10:
                                shops.get(index).zipCode = valueText;
                                break;
                            case 11:
                                shops.get(index).address1 = valueText;
                                break;
                            case 12:
                                shops.get(index).address2 = valueText;
                                break;
                            case 13:
                                shops.get(index).address3 = valueText;
                                break;
                            case 14:
                                shops.get(index).notice = valueText;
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
        return shops;
    }

    // strips the brand prefix from the shop name
    public final void setShopName(String valueText) {
        // replaceAll treats its first argument as a regex, but these patterns hold no special
        // characters, so they match literally. Every occurrence is removed, not only a leading
        // one, and that includes any inside the added defaultName. Only the all-lower and
        // all-upper spellings are handled, so Sample・Brand stays. The forms with a space run
        // first, so a space after the brand text goes with it.
        valueText = valueText.replaceAll("sample・brand ", "");
        valueText = valueText.replaceAll("sample・brand", "");
        valueText = valueText.replaceAll("SAMPLE・BRAND ", "");
        valueText = valueText.replaceAll("SAMPLE・BRAND", "");     
        this.shops.get(this.index).name = valueText;
    }
}
