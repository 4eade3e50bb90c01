/*
 * Turns a quantity chosen in a cart row's spinner into a cart update. The chosen option is
 * compared with the item's current count, and only a change submits the difference to the cart
 * session through the application's request queue. A CartInListener receives the fragment, row
 * position and item.
 */
package app.home.adapter;

import android.view.View;
import android.widget.AdapterView;

import app.cart.listeners.CartInListener;
import app.coordinate.model.GoodsItem;
import app.data.CartSession;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.home.SimpleCartFragment;

public class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final CrewMemberListAdapter holder;
    public final CrewMemberListAdapter.CrewMemberViewHolder data;
    public final GoodsItem item;
    public final int position;

    public SpinnerItemSelectedListener(CrewMemberListAdapter listAdapter, CrewMemberListAdapter.CrewMemberViewHolder viewHolder, GoodsItem goodsItem, int itemPosition) {
        holder = listAdapter;
        data = viewHolder;
        item = goodsItem;
        position = itemPosition;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
        // The spinner index is looked up in quantityOptions, so that list must match the spinner's
        // entries position for position.
        String selectedValue = data.quantityOptions.get(index);
        // Picking the count the item already has sends nothing.
        if (!selectedValue.equals(item.cnt)) {
            // The cast requires the list adapter's fragment to be a SimpleCartFragment.
            SimpleCartFragment fragment = (SimpleCartFragment) holder.fragment;
            GoodsItem goodsItem = this.item;
            int itemPosition = this.position;
            int currentCount = CommonUtils.parseIntSafe(goodsItem.cnt);
            // A delta is sent, not the new total. For example, going from "3" to "1" gives 1 - 3 =
            // -2.
            int difference = CommonUtils.parseIntSafe(selectedValue) - currentCount;
            CartSession.getInstance()
                    .submitCart(((RenteNorApplication) fragment.getActivity().getApplication()).getRequestQueue(), goodsItem.goodsSkuCd, goodsItem.goods, goodsItem.sizeCode,
                    goodsItem.colorCode, difference, new CartInListener(fragment, itemPosition, goodsItem));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //do nothing
    }
}
