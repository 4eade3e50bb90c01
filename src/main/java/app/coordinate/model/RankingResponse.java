/*
 * Parses a ranking response into a status string and three independent lists: coordinate, total
 * and genre rankings. Each list is read from its own JSON array in its own try block, so a missing
 * or malformed array affects only that list. The no-argument constructor leaves all three lists
 * empty and status null.
 */
package app.coordinate.model;

import app.util.CommonUtils;
import text.LogFormat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingResponse {
    public String status;

    public ArrayList<CoordinateEntry> coordinateRankingList = new ArrayList<CoordinateEntry>();
    public ArrayList<GoodsListResponse> totalRankingList = new ArrayList<GoodsListResponse>();
    public ArrayList<GenreGoods> genreRankingList = new ArrayList<GenreGoods>();

    public RankingResponse() {
    }

    /**
     * Declares no checked JSONException, because every array read is caught inside.
     */
    public RankingResponse(JSONObject json) {
        status = CommonUtils.getJsonString(json, "status");

        // A JSONException inside this block ends only this loop; entries added before it stay, and
        // parsing moves on to the total ranking list.
        try {
            JSONArray array = json.getJSONArray("cordinate_ranking_list");
            for (int i = 0; i < array.length(); i ++) {
                JSONObject item = array.getJSONObject(i);
                CoordinateEntry resp = new CoordinateEntry(item);
                coordinateRankingList.add(resp);
            }
        } catch (JSONException e) { e.toString(); }

        // Same pattern: each element becomes one GoodsListResponse, in array order.
        try {
            JSONArray array = json.getJSONArray("total_ranking_list");
            for (int i = 0; i < array.length(); i ++) {
                JSONObject item = array.getJSONObject(i);
                GoodsListResponse resp = new GoodsListResponse(item);
                totalRankingList.add(resp);
            }
        } catch (JSONException e) { e.toString(); }

        try {
            JSONArray array = json.getJSONArray("genre_ranking_list");
            for (int i = 0; i < array.length(); i ++) {
                JSONObject item = array.getJSONObject(i);
                GenreGoods resp = new GenreGoods(item);
                genreRankingList.add(resp);
            }
        } catch (JSONException e) { e.toString(); }
    }

    @Override public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("{");
        ret.append("status=");
        ret.append(status);
        // Only the coordinate list size goes through LogFormat.concat; the other two are appended
        // directly, each followed by a newline when non-empty.
        ret.append(coordinateRankingList.isEmpty() ? ",coordinateRankingLists empty" :
                LogFormat.concat(",coordinateRankingLists size=", coordinateRankingList.size()));

        if (!totalRankingList.isEmpty()) {
            int size = totalRankingList.size();
            ret.append(",totalRankingLists size=" + size);
            ret.append("\n");
        } else {
            ret.append(",totalRankingLists empty");
        }

        if (!genreRankingList.isEmpty()) {
            int size = genreRankingList.size();
            ret.append(",genreRankingLists size=" + size);
            ret.append("\n");
        } else {
            ret.append(",genreRankingLists empty");
        }
        ret.append("}");
        return ret.toString();
    }
}
