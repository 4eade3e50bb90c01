/*
 * Handles a row picked in the region dialog: it stores the row index and the area code at that
 * index on the fragment, then asks the fragment to show shop details. The index must lie within
 * the code array, which was built in step with the row names.
 */
package shopstock;

import android.content.DialogInterface;

import jp.co.rentenor.crewmembersapp.activity.shopStock.ShopStockFragment;

public class ShopStockRegionSelectListener implements DialogInterface.OnClickListener {

    public final ShopStockFragment fragment;

    public final String[] items;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.shopIndex = which;
        this.fragment.selectedCode = this.items[which];
        this.fragment.showShopDetails();
    }

    public ShopStockRegionSelectListener(ShopStockFragment fragment, String[] items) {
        this.fragment = fragment;
        this.items = items;
    }
}
