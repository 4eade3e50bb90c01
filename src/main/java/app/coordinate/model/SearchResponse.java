/*
 * Parses a product search response: top-level status and count, a list of GoodsItem results, a
 * recursive Facet tree, a Filter describing the offered filter values, and a list of Suggest
 * entries. Each section is read in its own try block, so a bad facet, filter or suggest section is
 * skipped without losing the others, while a missing list array ends parsing of the rest. Facet,
 * Suggest, Hashtag and Filter are inner classes, created from within the code that parses them.
 * toString prints counts for most sections and the full text of each filter.
 */
package app.coordinate.model;

import static app.util.CommonUtils.getJsonString;

import android.text.TextUtils;

import text.LogFormat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResponse {

    public String status;
    public String count;
    public ArrayList<GoodsItem> lists = new ArrayList<>();
    public Facet facet = new Facet();
    public ArrayList<Filter> filters = new ArrayList<Filter>();
    public ArrayList<Suggest> suggests = new ArrayList<>();
    /**
     * Set to true only by the no-argument constructor; a response built from JSON leaves it false.
     */
    public boolean loaded = false;

    public SearchResponse() {
        super();
        loaded = true;
    }

    public SearchResponse(JSONObject jsonObject) {
        super();
        status = getJsonString(jsonObject, "status");
        // status and count are read before the list check, so they are set even when the early
        // return below fires.
        count = getJsonString(jsonObject, "count");

        JSONArray jsonlist;
        try {
            jsonlist = jsonObject.getJSONArray("list");
        } catch (JSONException e) {
            e.toString();
            // without a list nothing else is parsed
            return;
        }
        try {
            // If one element is not an object the loop stops, keeping the items before it, and
            // parsing still moves on to facet.
            for (int i = 0; i < jsonlist.length(); i++) {
                JSONObject jo = jsonlist.getJSONObject(i);
                GoodsItem from = new GoodsItem(jo);
                lists.add(from);
            }
        } catch (JSONException e) {
            e.toString();
        }

        try {
            JSONObject facetObject = jsonObject.getJSONObject("facet");
            // The root facet gets the key facet; if the facet object is missing, the empty Facet
            // from the field initializer stays, so facet is not null after construction.
            facet = new Facet("facet", facetObject);
        } catch (JSONException e) {
            e.toString();
        }

        try {
            JSONObject filterObject = jsonObject.getJSONObject("filter");
            // Only one filter object is read, so filters holds at most one entry even though it is
            // a list.
            Filter filter = new Filter(filterObject);
            filters.add(filter);

        } catch (JSONException e) {
            e.toString();
        }

        try {
            JSONArray array = jsonObject.getJSONArray("suggest");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                Suggest from = new Suggest(jo);
                suggests.add(from);
            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = LogFormat.begin("{", "status=");
        sb.append(status);
        sb.append(",count=");
        sb.append(count);
        sb.append(lists.isEmpty() ? ",lists empty" : LogFormat.concat(",lists size=", lists.size()));
        if (facet.childMap.isEmpty()) {
            sb.append(",facet empty");
        } else {
            sb.append(",facet size=" + facet.childMap.size());
            sb.append("\n");
        }
        if (filters.isEmpty()) {
            sb.append(",filters empty");
        } else {
            int size = filters.size();
            sb.append(",filters size=" + size);
            for (int i = 0; i < size; i++) {
                // Each filter is printed in full after its index, as [0]{...}, one per line.
                sb.append("[" + i + "]" + filters.get(i).toString());
                sb.append("\n");
            }
        }
        if (suggests.isEmpty()) {
            sb.append(",suggests empty");
        } else {
            sb.append(",suggests size=" + suggests.size());
            sb.append("\n");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * A node in the facet tree: key is the JSON name it was found under, count its own count
     * value, and childMap its nested object entries keyed by name.
     */
    public class Facet {

        public String key = "";
        public String count = "";
        public HashMap<String, Facet> childMap = new HashMap<>();

        public Facet() {
            key = "";
        }

        public Facet(String inKey, JSONObject jsonObject) {
            key = inKey;

            // names() returns null for an empty JSON object; the resulting NullPointerException is
            // caught below, leaving a Facet with no children and an empty count.
            JSONArray from = jsonObject.names();
            try {
                for (int i = 0; i < from.length(); i++) {
                    // This local key shadows the key field, which already holds inKey; inside the
                    // loop it is the child's name.
                    String key = from.getString(i);
                    // Object values become child facets through recursion; among non-object values
                    // only count is kept and the rest are ignored. For
                    // {"size":{"count":"4","M":{"count":"2"}}} the root gets child size with count
                    // 4, which in turn has child M with count 2.
                    JSONObject childObject = jsonObject.optJSONObject(key);
                    if (childObject != null) {
                        Facet childFacet = new Facet(key, childObject);
                        childMap.put(key, childFacet);
                    } else {
                        if (TextUtils.equals("count", key)) {
                            count = getJsonString(jsonObject, key);
                        }
                    }
                }
            } catch (Exception e) {
                e.toString();
            }
        }



        @Override
        public String toString() {
            StringBuffer sb = LogFormat.begin("{", "key=").append(key)
                    .append(",count=").append(count)
                    .append(",childMap=").append(childMap.size())
                    .append("}");
            return sb.toString();
        }
    }

    /**
     * One search suggestion with name, type and value strings, read from the suggest array.
     */
    public class Suggest {

        public String name;
        public String type;
        public String value;

        public Suggest(JSONObject jsonObject) {
            this.name = getJsonString(jsonObject, "name");
            this.type = getJsonString(jsonObject, "type");
            this.value = getJsonString(jsonObject, "value");
        }

        @Override
        public String toString() {
            StringBuffer sb = LogFormat.begin("{", "name=").append(name)
                    .append(",type=")
                    .append(type).append(",value=");
            return LogFormat.finish(sb, value, "}");
        }
    }

    /**
     * Same shape as Suggest; built by Filter from its hashtag array.
     */
    public class Hashtag {

        public String name;
        public String type;
        public String value;

        public Hashtag(JSONObject jsonObject) {
            name = getJsonString(jsonObject, "name");
            type = getJsonString(jsonObject, "type");
            value = getJsonString(jsonObject, "value");
        }

        @Override
        public String toString() {
            StringBuffer sb = LogFormat.begin("{", "name=").append(name)
                    .append(",type=")
                    .append(type).append(",value=");
            return LogFormat.finish(sb, value, "}");
        }
    }

    /**
     * Holds the filter values offered by the response. The FlagSet and ColorMap fields are
     * constructed with the JSON key they read, and each flag set parses itself from the same
     * filter object; the string arrays start at length zero so toString works when their keys are
     * absent.
     */
    public class Filter {
        public FlagSet restockFlag = new FlagSet("restock_fg");
        public String[] variations = new String[0];
        public FlagSet backorderFlag = new FlagSet("backorder_fg");
        public ColorMap searchColorMap = new ColorMap("search_color_list");
        public FlagSet limitQty = new FlagSet("limit_qty");
        public FlagSet limitFlag = new FlagSet("limit_fg");
        public FlagSet reserveFlag = new FlagSet("reserve_fg");
        public FlagSet nReserveFlag = new FlagSet("n_reserve_fg");
        public String[] sFlags = new String[0];
        public FlagSet releaseFlag = new FlagSet("release_fg");
        public ArrayList<Hashtag> hashtags = new ArrayList<>();

        public Filter(JSONObject jsonObject){

            // Parsing follows the field order; each section is independent, so a missing key
            // affects only its own field.
            restockFlag.parseFlags(jsonObject);

            try {
                JSONArray from = jsonObject.getJSONArray("variation1");
                int size = from.length();
                // The array is sized before filling, so if getString fails partway the remaining
                // slots stay null instead of the array shrinking.
                variations = new String[size];
                for (int i = 0; i < size; i++) {
                    variations[i] = from.getString(i);

                }
            } catch (JSONException e) {
                e.toString();
            }

            backorderFlag.parseFlags(jsonObject);
            try {
                // searchColorMap.key supplies the search_color_list key given at construction;
                // each element contributes one code-to-name pair.
                JSONArray jsonArray = jsonObject.getJSONArray(searchColorMap.key);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    String code = getJsonString(jo, "code");
                    String name = getJsonString(jo, "name");
                    searchColorMap.colors.put(code, name);
                }
            } catch (JSONException e) {
                e.toString();
            }


            limitQty.parseFlags(jsonObject);

            limitFlag.parseFlags(jsonObject);

            reserveFlag.parseFlags(jsonObject);

            nReserveFlag.parseFlags(jsonObject);

            try {
                JSONArray sfgArray = jsonObject.getJSONArray("s_fg");
                int size = sfgArray.length();
                // Same pattern as variations: sized first, so a failure partway leaves trailing
                // nulls.
                sFlags = new String[size];
                for (int i = 0; i < size; i++) {
                    sFlags[i] = sfgArray.getString(i);
                }
            } catch (JSONException e) {
                e.toString();
            }
            releaseFlag.parseFlags(jsonObject);

            try {
                // A missing hashtag array leaves hashtags empty; entries parsed before a bad
                // element are kept.
                JSONArray hashtagArray = jsonObject.getJSONArray("hashtag");
                for (int i = 0; i < hashtagArray.length(); i++) {
                    JSONObject object = hashtagArray.getJSONObject(i);
                    Hashtag hashtag = new Hashtag(object);
                    hashtags.add(hashtag);
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append(restockFlag.toString());
            sb.append("\n");

            int size = variations.length;
            sb.append(",variation1 size=" + size);
            sb.append("\n");

            for (int i = 0; i < size; i++) {
                sb.append("[" + i + "]" + variations[i]);
                sb.append("\n");
            }

            sb.append(backorderFlag.toString());
            sb.append("\n");
            sb.append(searchColorMap.toString());
            sb.append("\n");
            sb.append(limitQty.toString());
            sb.append("\n");
            sb.append(limitFlag.toString());
            sb.append("\n");
            sb.append(reserveFlag.toString());
            sb.append("\n");
            sb.append(nReserveFlag.toString());
            sb.append("\n");

            size = sFlags.length;
            sb.append(",sFg size=" + size);
            sb.append("\n");

            for (int i = 0; i < size; i++) {
                sb.append("[" + i + "]" + sFlags[i]);
                sb.append("\n");
            }
            sb.append(releaseFlag.toString());
            sb.append("\n");

            sb.append(hashtags.toString());
            sb.append("\n");

            sb.append("}");
            return sb.toString();
        }
    }
}
