/*
 * Reads up to twelve saved goods IDs from the private history_goods preferences and keeps the
 * result of the latest read.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 保存された商品履歴を読み込むクラス
 */
public class RecentGoodsStore {

    public static RecentGoodsStore instance;

	public ArrayList<String> goodsIds;
	
    public static RecentGoodsStore getInstance() {
        if(null == instance) {
            instance = new RecentGoodsStore();
        }
        return instance;
    }

    public RecentGoodsStore() {
		this.goodsIds = new ArrayList<String>();
	}

    public ArrayList<String> loadRecentGoods(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("history_goods", Context.MODE_PRIVATE);
        ArrayList<String> loaded = new ArrayList<String>();
        // Keys run from historyGoods0 to historyGoods11, and reading stops at the first missing or
        // empty value, so with keys 0, 1 and 3 set only two IDs come back.
        for(int i = 0; i < 12; i++) {
            final String key = String.format("historyGoods%1$d", i);
            final String value = preferences.getString(key, null);
            if(TextUtils.isEmpty(value)) {
                break;
            }
            loaded.add(value);
        }
        // goodsIds is replaced, not added to, and shares its list object with the return value.
        this.goodsIds = loaded;
        return loaded;
    }
}
