/*
 * Holds the paging and list state of one favourites tab. itemList holds the loaded goods and
 * displayItemList the goods shown, with offset counters lowered as items are removed. Flags and
 * offsets start false and zero, keyword starts empty, and enabled comes from isSuggest.
 * containsItem searches itemList only. removeItem also edits displayItemList on tabs other than
 * ALL, and the tab decides which list's position it returns.
 */
package ui.item;

import android.text.TextUtils;
import android.view.View;

import app.coordinate.model.GoodsItem;
import app.coordinate.model.StoreStockResponse;

import java.util.ArrayList;
import java.util.List;

import jp.co.rentenor.crewmembersapp.activity.farvorite.FavoriteFragment;

import text.LogFormat;

public class ListState {
    public View header;
    public View footer;
    public FavoriteFragment.ShopTab tab;
    public String tag;
    public boolean enabled;
    public String keyword = "";
    public boolean loading = false;
    public boolean requesting = false;
    public int offset = 0;
    public int displayOffset = 0;
    public int nextDisplayOffset = 0;

    public List<StoreStockResponse.StoreStockGoods> itemList = new ArrayList<>();
    public List<StoreStockResponse.StoreStockGoods> displayItemList = new ArrayList<>();

    public ListState(FavoriteFragment.ShopTab tab, String tag, boolean isSuggest) {
        this.tab = tab;
        this.tag = tag;
        enabled = isSuggest;
    }

    public boolean containsItem(String productId, String colorCode, String sizeCode) {
        // This is a linear scan. TextUtils.equals treats two nulls as equal, so a null colorCode
        // matches an item whose colorCode is null.
        for (int index = 0; index < itemList.size(); index++) {
            GoodsItem item = itemList.get(index);
            if (TextUtils.equals(item.goods, productId)
                    && TextUtils.equals(item.colorCode, colorCode)
                    && TextUtils.equals(item.sizeCode, sizeCode))
                return true;
        }
        return false;
    }

    // Removes the item with the given id; returns its position in the list used by the current tab, or -1.
    public int removeItem(String itemId) {
        // index stays -1 unless a match is found on the ALL tab.
        int index = -1;
        for (int n = 0; n < itemList.size(); n++) {
            StoreStockResponse.StoreStockGoods element = itemList.get(n);
            if (TextUtils.equals(itemId, element.itemId)) {
                int iIndex = itemList.indexOf(element);
                if (iIndex != -1) {
                    // Only the first match is removed before the loop stops, and offset drops by
                    // one with it.
                    itemList.remove(iIndex);
                    offset -= 1;
                    if (tab == FavoriteFragment.ShopTab.ALL) {
                        index = n;
                    }
                }
                break;
            }
        }
        // On other tabs, the position returned is the one in displayItemList, and both display
        // offsets drop by one. Example: itemList [a,b,c], displayItemList [b,c], removeItem("c")
        // leaves [a,b] and [b] and returns 1. On ALL it leaves [a,b] and returns 2.
        if (tab != FavoriteFragment.ShopTab.ALL) {
            for (int n = 0; n < displayItemList.size(); n++) {
                StoreStockResponse.StoreStockGoods element = displayItemList.get(n);
                if (TextUtils.equals(itemId, element.itemId)) {
                    int iIndex = displayItemList.indexOf(element);
                    if (iIndex != -1) {
                        displayItemList.remove(iIndex);
                        displayOffset -= 1;
                        nextDisplayOffset -= 1;
                        return n;
                    }
                }
            }
        }
        // Returns -1 when nothing matched, or on a non-ALL tab when the id is absent from
        // displayItemList.
        return index;
    }

    @Override
    public String toString() {
        return LogFormat.newBuilder("{type=").append(tab)
                .append(",isLoading=").append(loading)
                .append(",isRequest=").append(requesting)
                .append(",offset=").append(offset)
                .append(",displayOffset=").append(displayOffset)
                .append(",nextDisplayOffset=").append(nextDisplayOffset)
                .append(",itemList.size=").append(itemList.size())
                .append(",displayItemList.size=").append(displayItemList.size())
                .append("}").toString();
    }
}
