package app.home.adapter;

import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import app.cart.listeners.ProductDetailsCallback;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;

/**
 * Clickable span for a link inside a product description. It forwards the link text (a URL) to
 * ProductDetailsFragment, which opens it in a web view.
 */
public class LinkSpanListener extends ClickableSpan
{
    public final String text;
    public final ProductDetailAdapter.GoodsHolder.GoodsPayload holder;

    @Override
    public void onClick(View view)
    {
        // Empty text or a null marker makes the click a no-op. A non-null marker must be a
        // ProductDetailsCallback.
        if (!TextUtils.isEmpty(text) && holder.marker != null)
        {
            ProductDetailsFragment.showNanoSale(((ProductDetailsCallback)holder.marker).fragment, view, text);
        }
    }

    /**
     * description is not kept.
     */
    public LinkSpanListener(ProductDetailAdapter.GoodsHolder description, String text, ProductDetailAdapter.GoodsHolder.GoodsPayload holder)
    {
        this.text = text;
        this.holder = holder;
    }
}
