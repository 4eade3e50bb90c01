/*
 * Reads a JSON array of string flags stored under its key and answers whether any flag equals "1".
 * parseFlags must be called with the response object first. Until then flags is an empty array, so
 * hasFlag returns false.
 */
package app.coordinate.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * キーに対応する配列のフラグを確認するクラスです。
 */
public class FlagSet {
    public String[] flags = new String[]{};
    public String key = "empty";


    public FlagSet(String key) {
        this.key = key;
    }

    /**
     * flagsに1の値があれば true、それ以外は false
     * @return boolean で返す
     */
    public boolean hasFlag() {
        toString();
        // Example: ["0","1","0"] returns true at index 1, while ["0","01"] returns false because
        // only the exact string "1" counts.
        if (flags == null || flags.length == 0) return false;

        for (int i = 0; i < flags.length; i++) {
            if (TextUtils.equals("1",flags[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * JsonObjectのkeyの配列を元にFlag情報を更新する
     * @param jObject
     */
    public void parseFlags(JSONObject jObject) {

        try {
            JSONArray flagArray = jObject.getJSONArray(key);
            flags = new String[flagArray.length()];

            for (int i = 0; i < flags.length; i++) {
                int index = i;
                flags[i] = flagArray.getString(index);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("key=");
        sb.append(key);

        if (flags != null) {
            sb.append(",flag.length=").append(flags.length);
            sb.append("{");
            for (int i = 0; i < flags.length; i++) {
                sb.append("[" + i + "]=" + flags[i]);
            }
            sb.append("}");
        } else {
            sb.append("flag empty");
        }
        return sb.toString();
    }
}
