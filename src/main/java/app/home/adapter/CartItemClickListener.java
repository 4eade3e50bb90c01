/*
 * Click listener for a cart row: it captures the adapter, item and position at bind time and
 * passes them unchanged to the static ItemListAdapter.openItem when the row is clicked.
 */
package app.home.adapter;

import android.view.View;

import ui.item.ItemWrapper;

/**
 * アイテムクリックリスナ
 */
public class CartItemClickListener implements View.OnClickListener {
    public final ItemListAdapter owner;
    public final ItemWrapper item;
    public final int position;
    public CartItemClickListener(final ItemListAdapter owner, final ItemWrapper item, final int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ItemListAdapter.openItem(owner, item, position);
    }
}
