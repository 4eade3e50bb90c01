/*
 * Parses a keyword-suggestion response into its status, hit count and a list of KeywordSuggest
 * entries. The constructor reads the two top-level strings first and then each element of the list
 * array in order; toString logs the header values and only the list size.
 */
package app.coordinate.model;

import static app.util.CommonUtils.getJsonString;

import text.LogFormat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordSuggestResponse {

    /**
     * Inner class; the JSON uses short keys, so q maps to keyword, cid to categoryId and cname to
     * categoryName.
     */
    public class KeywordSuggest {

        public String keyword;
        public String categoryId;
        public String categoryName;
        public String itemSuggest;
        public String trackId;

        public KeywordSuggest(JSONObject jsonObject) {
            keyword = getJsonString(jsonObject, "q");
            categoryId = getJsonString(jsonObject, "cid");
            categoryName = getJsonString(jsonObject, "cname");
            itemSuggest = getJsonString(jsonObject, "item_suggest");
            trackId = getJsonString(jsonObject, "track_id");
        }

        @Override
        public String toString() {
            StringBuffer sb = LogFormat.begin("{", "q=").append(keyword)
                    .append(",cid=").append(categoryId)
                    .append(",cname=").append(categoryName)
                    .append(",itemSuggest=")
                    .append(itemSuggest).append(",trackId=");
            return LogFormat.finish(sb, trackId, "}");
        }

    }

    public String status;
    public String hits;
    public ArrayList<KeywordSuggest> list = new ArrayList<>();

    public KeywordSuggestResponse() {
    }

    public KeywordSuggestResponse(JSONObject jsonObject) {
        try {
            // status and hits are read before the array, so they keep their values even when list
            // is missing and the catch below ends parsing.
            status = getJsonString(jsonObject, "status");
            hits = getJsonString(jsonObject, "hits");
            JSONArray array = jsonObject.getJSONArray("list");
            // An element that is not an object stops the loop; suggestions before it stay in list.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                KeywordSuggest keywordSuggest =  new KeywordSuggest(object);
                list.add(keywordSuggest);
            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = LogFormat.begin("{", "status=").append(status)
                .append(",hits=").append(hits);
        return LogFormat.finish(sb, list.isEmpty() ? ",lists empty" : LogFormat.concat(",lists size=", list.size()), "}");
    }

}
