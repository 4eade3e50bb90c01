/*
 * Parses a list response: status and code strings plus a "list" array turned into GoodsItem
 * entries. toString prints the two strings and the item count in two brace groups.
 */
package app.coordinate.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtils;

public class ListResponse {
    public String status;
    public String code;
    public ArrayList<GoodsItem> items = new ArrayList<>();

    public ListResponse(JSONObject json){
        status = CommonUtils.getJsonString(json, "status");
        code = CommonUtils.getJsonString(json, "code");
        // A missing or malformed "list" array is caught. status and code stay set, and items keeps
        // the entries added before the failure.
        try {
            JSONArray json_array = json.getJSONArray("list");
            for (int i = 0; i < json_array.length(); i++) {
                JSONObject json_item = json_array.getJSONObject(i);
                GoodsItem item = new GoodsItem(json_item);
                items.add(item);
            }
        }catch(JSONException e){
           e.toString();
        }
    }

    /**
     * Five items print as "{status=…,code=…}{lists size=5}", and an empty list prints "lists
     * empty" in the second group.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("status=").append(status);
        sb.append(",code=").append(code);
        sb.append("}");
        sb.append("{");
        if(items.isEmpty()){
            sb.append("lists empty");
        }else{
            sb.append("lists size=" + items.size());
        }
        sb.append("}");

        return sb.toString();
    }
}
