/*
 * Click handler that asks the fragment's activity to handle back navigation, as if the system back
 * key had been pressed.
 */
package shopstock;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.shopStock.ShopStockFragment;

public class ShopStockBackListener implements View.OnClickListener {

    public final ShopStockFragment fragment;

    public ShopStockBackListener(ShopStockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ShopStockFragment.activityOf(this.fragment).onBackPressed();
    }
}
