/*
 * Holds one keyed, ordered set of colour code-to-name pairs. It turns them into ColorEntry objects
 * or a multi-line debug string. Callers fill colors directly. toEntries and toString both walk the
 * map in insertion order because it is a LinkedHashMap.
 */
package app.coordinate.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColorMap {
    /**
     * Thirteen fixed code strings, from "10" to "130" in steps of ten.
     */
    public static final String[] CODES = new String[]{"10","20","30","40","50","60","70","80","90","100","110","120","130"};
    /**
     * Declared as HashMap but built as a LinkedHashMap, so iteration follows the order in which
     * codes were put.
     */
    public HashMap<String, String> colors = new LinkedHashMap<>();
    public String key;

    public ColorMap(String key) {
        this.key = key;
    }

    /**
     * Builds a new list on each call, so later changes to colors do not show up in a list already
     * returned.
     */
    public List<ColorEntry> toEntries() {
        List<ColorEntry> entries = new ArrayList<>();
        Set<String> keySet = colors.keySet();

        for (String key : keySet) {
            entries.add(new ColorEntry(key, colors.get(key)));
        }

        return entries;
    }

    /**
     * Inner class, so creating one from outside needs an enclosing ColorMap instance.
     */
    public class ColorEntry {
        public String code;
        public String name;

        public ColorEntry(String key, String colorName) {
            code = key;
            name = colorName;
        }

    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("key=");
        sb.append(key);
        sb.append("\n");

        if (colors.isEmpty()) {
            sb.append("colors empty");
        } else {
            ArrayList<Map.Entry<String,String>> entryList = new ArrayList<Map.Entry<String,String>>(colors.entrySet());
            // Indices start at 0, so two colours print as [0]{...} and [1]{...}, each on its own
            // line.
            for (int i = 0; i < entryList.size(); i++) {
                sb.append("[" + i + "]");
                sb.append("{");
                sb.append("code=");
                sb.append(entryList.get(i).getKey());
                sb.append(",name=");
                sb.append(entryList.get(i).getValue());
                sb.append("}");
                sb.append("\n");
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
