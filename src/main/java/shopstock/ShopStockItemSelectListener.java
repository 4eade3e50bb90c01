/*
 * Opens the shop map using the fragment's selectedShop name and fallbackCode, both set when stock
 * data loaded; clicks made before fallbackCode is set do nothing.
 */
package shopstock;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.shopStock.ShopStockFragment;

public class ShopStockItemSelectListener implements View.OnClickListener {

    public final ShopStockFragment fragment;

    @Override
    public void onClick(View view) {
        if (this.fragment.fallbackCode != null) {
            ShopStockFragment.openShopMap(this.fragment, this.fragment.selectedShop, this.fragment.fallbackCode);
        }
    }

    public ShopStockItemSelectListener(ShopStockFragment fragment) {
        this.fragment = fragment;
    }
}
