/*
 * Parses a JSON object of notice objects into ThemeItem entries and appends them to items, which
 * must be set beforehand.
 */
package app.model;

import android.text.TextUtils;

import app.theme.ThemeItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** Notice 一覧のJSONパースを目的にしたクラス
 *
 */
public class NoticeListParser {

    public ArrayList<ThemeItem> items = null;

    public final void parseNotices(String json) throws JSONException {

        // A missing id, title, message or delivery_time throws out of the method, leaving items
        // with the notices already added.
        JSONObject jObject = new JSONObject(json);

        Iterator<String> iterator = jObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each top-level value must itself be an object; the keys are not kept, and the order
            // follows the JSONObject's key iteration.
            JSONObject jsonData = (JSONObject) jObject.getJSONObject(key);

            ThemeItem item = new ThemeItem();

            // ID
            item.code = jsonData.getString("id");

            // Title
            item.linkUrl = jsonData.getString("title");

            // Type
            item.description = "1";

            // Message
            String description = "";
            // A missing description is caught and left empty, so the label is just the message;
            // otherwise the label is the message, a newline, then the description.
            try {
                description = jsonData.getString("description");
            } catch(JSONException e) {
                n.a.a.a(e.toString());
            } finally {
                item.label = TextUtils.isEmpty(description)
                        ? jsonData.getString("message")
                        : String.format("%s\n%s", jsonData.getString("message"), description);
            }

            // Category
            item.type = ThemeItem.ThemeType.BDASH;

            // Date from delivery time
            String time = jsonData.getString("delivery_time");

            // From "yyyy-mm-ddThh:mm" only the date part is kept, as "yyyy/mm/dd"; a time without
            // a T leaves imageUrl unset.
            if (!time.isEmpty()) {
                String[] arrDate = time.split("T");
                if (arrDate.length > 1) {
                    item.imageUrl = arrDate[0].replace("-", "/");
                }
            }

            // Add
            items.add(item);
        }
    }

}
