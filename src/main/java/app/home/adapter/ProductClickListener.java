package app.home.adapter;

import android.view.View;

/**
 * Opens product details for the entry's secondItemId. If the fragment is not current or is busy,
 * the menu is only dismissed.
 */
public class ProductClickListener implements View.OnClickListener
{
    public final ProductMenu.ProductItemHolder holder;
    public final ProductMenu.ProductItemHolder.ProductEntry item;

    @Override
    public void onClick(View view)
    {
        if (!holder.fragment.isCurrentFragment())
        {
            ProductMenu.dismiss();
            return;
        }
        if (holder.fragment.buttonClickLocked)
        {
            ProductMenu.dismiss();
            return;
        }
        ProductMenu.ProductItemHolder j = holder;
        // Loading starts before details are requested, in the same order as
        // CoordinateClickListener.
        j.fragment.lockButtonClick();
        j.fragment.showProductDetails(item.secondItemId);
    }

    public ProductClickListener(ProductMenu.ProductItemHolder holder, ProductMenu.ProductItemHolder.ProductEntry item)
    {
        this.holder = holder;
        this.item = item;
    }
}
