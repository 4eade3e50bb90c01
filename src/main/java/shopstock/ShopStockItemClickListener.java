/*
 * Click handler tied to one store stock entry: it asks the fragment to open the shop map with the
 * key given at construction and that entry's store code.
 */
package shopstock;

import android.view.View;

import app.stock.GoodsSku;
import jp.co.rentenor.crewmembersapp.activity.shopStock.ShopStockFragment;

public class ShopStockItemClickListener implements View.OnClickListener {

    public final ShopStockFragment fragment;

    /**
     * Passed unchanged to openShopMap as its second argument.
     */
    public final String key;

    public final GoodsSku.StoreStock item;

    @Override
    public void onClick(View view) {
        ShopStockFragment.openShopMap(this.fragment, this.key, this.item.store);
    }

    public ShopStockItemClickListener(ShopStockFragment fragment, String key, GoodsSku.StoreStock item) {
        this.fragment = fragment;
        this.key = key;
        this.item = item;
    }

}
