package app.home.adapter;

import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsFragment;

/**
 * Clickable span for a link inside a product description. It forwards the link text to
 * ProductDetailsFragment.
 */
public class LinkSpanListener extends ClickableSpan
{
    public final String text;
    public final ImageDialogHelper.ProductDescription.ProductDescriptionHolder holder;

    @Override
    public void onClick(View view)
    {
        // Empty text or a null listener makes the click a no-op. A non-null listener must be a
        // LinkListener.
        if (!TextUtils.isEmpty(text) && holder.listener != null)
        {
            ProductDetailsFragment.onLinkClick(((ProductDetailsFragment.LinkListener)holder.listener).fragment, view, text);
        }
    }

    /**
     * description is not kept.
     */
    public LinkSpanListener(ImageDialogHelper.ProductDescription description, String text, ImageDialogHelper.ProductDescription.ProductDescriptionHolder holder)
    {
        this.text = text;
        this.holder = holder;
    }
}
