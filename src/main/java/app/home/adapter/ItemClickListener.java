/*
 * Passes a tap to ItemListAdapter.openItem along with the wrapped item and the position captured
 * when the listener was built.
 */
package app.home.adapter;

import android.view.View;

import ui.item.ItemWrapper;

public class ItemClickListener implements View.OnClickListener {
    public final ItemWrapper item;
    /**
     * Final and fixed at construction, so the listener must be rebuilt for the row to report a new
     * position.
     */
    public final int position;
    public final ItemListAdapter owner;

    public ItemClickListener(ItemListAdapter paramItemListAdapter, ItemWrapper paramItemWrapper, int paramInt) {
        this.owner = paramItemListAdapter;
        this.item = paramItemWrapper;
        this.position = paramInt;
    }

    @Override
    public void onClick(View view) {
        ItemListAdapter.openItem(this.owner, this.item, this.position);
    }
}
