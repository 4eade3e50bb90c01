/*
 * Parses one genre block: its "genre_name" string and a "goods_list" array turned into Goods
 * objects in array order. A JSONException is printed and stops the loop, and the goods already
 * added are kept.
 */
package app.coordinate.model;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenreGoods {

    public String               genreName;
    public ArrayList<Goods> goodsLists      = new ArrayList<>();

    public GenreGoods(JSONObject gObject) {
        genreName = CommonUtils.getJsonString(gObject, "genre_name");
        try {
            JSONArray goodsListArray = gObject.getJSONArray("goods_list");

            for (int i = 0; i < goodsListArray.length(); i++) {
                JSONObject glObject = goodsListArray.getJSONObject(i);
                Goods goodsList = new Goods(glObject);
                goodsLists.add(goodsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the genre name and the goods count only; individual goods print through
     * Goods.toString.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("genre_name=").append(genreName);

        if (goodsLists.isEmpty()) {
            sb.append(",goodsLists empty");
        } else {
            sb.append(",goodsLists size=" + goodsLists.size());
            sb.append("\n");
        }

        sb.append("}");
        return sb.toString();
    }
}
