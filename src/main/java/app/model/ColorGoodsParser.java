/*
 * Turns a goods detail JSON string into a MemberResponse holding pickup URLs, the goods path and
 * the color list. parse seeds each part with an empty object, then parseGoods and parseColors
 * replace a part only when its data is found, so missing keys leave the empty defaults in place.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** カラー商品の詳細情報をパースするクラス
 *
 */
public class ColorGoodsParser {

    public MemberResponse result;

    /**
     * Returns null when the text is not a JSON object, since parseGoods then rethrows a
     * JSONException.
     */
    public ParseResult parse(String json) throws ResultException {

        result = new MemberResponse();
        result.header = new PickupUrlList();
        result.reference = new Reference();
        result.list = new RecordList();

        try {
            parseGoods(json);
        } catch (JSONException e) {
            return null;
        }

        return result;
    }

    public final void parseColors(JSONObject json) {

        try {
            RecordList list = new RecordList();

            // カラー一覧を取得
            JSONArray jArray = json.optJSONArray("color");
            // A missing or non-array color key yields an empty list, which still replaces the
            // seeded one.
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    // An entry lacking color_cd, color_name or color_url throws, skipping the
                    // assignment below, so result.list keeps its seeded value and the entries read
                    // before it are dropped.
                    String code = jArray.getJSONObject(i).getString("color_cd");
                    String name = jArray.getJSONObject(i).getString("color_name");
                    String url = jArray.getJSONObject(i).getString("color_url");
                    RecordList.Record record = list.new Record();
                    record.code = code;
                    record.name = name;
                    record.value = url;
                    list.records.add(record);
                }
            }

            result.list = list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void parseGoods(String json) throws JSONException {

        try {
            JSONObject jObject = new JSONObject(json);

            PickupUrlList header = new PickupUrlList();
            for (int i = 0; i < PickupUrlList.pickupUrlKeys.length; i++) {
                try {
                    // A missing key is skipped, so pickupUrls holds only the found URLs in key
                    // order and a URL's position does not fix which key it came from.
                    String url = jObject.getString(PickupUrlList.pickupUrlKeys[i]);
                    header.pickupUrls.add(url);
                } catch(JSONException e) {
                    String missingKey = PickupUrlList.pickupUrlKeys[i];
                }
            }

            // With no URL found, the seeded empty header stays.
            if (header.pickupUrls.size() > 0) {
                result.header = header;
            }

            // Goods Path
            final String RESULT_GOODS_PATH = "goods_path";

            try {
                Reference reference = new Reference();
                reference.value = jObject.getString(RESULT_GOODS_PATH);
                result.reference = reference;
            } catch(JSONException e) {
                e.printStackTrace();
            }

            // カラーリスト
            parseColors(jObject);

        } catch (JSONException e) {
            e.printStackTrace();

            final String TAG = "parse";
            e.getMessage();

            throw new JSONException(TAG);
        }
    }
}
