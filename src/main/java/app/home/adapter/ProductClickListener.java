package app.home.adapter;

import android.view.View;

/**
 * Opens product details for the entry's secondItemId. If the fragment is not current or is busy,
 * the tap is ignored.
 */
public class ProductClickListener implements View.OnClickListener
{
    public final RankingAdapter2.RankingItemViewHolder holder;
    public final RankingAdapter2.RankingItemViewHolder.RankingItem item;

    @Override
    public void onClick(View view)
    {
        if (!holder.fragment.isCurrentFragment())
        {
            RankingAdapter2.tag();
            return;
        }
        if (holder.fragment.buttonClickLocked)
        {
            RankingAdapter2.tag();
            return;
        }
        RankingAdapter2.RankingItemViewHolder j = holder;
        // Loading starts before details are requested, in the same order as
        // CoordinateClickListener.
        j.fragment.lockButtonClick();
        j.fragment.showProductDetails(item.secondItemId);
    }

    public ProductClickListener(RankingAdapter2.RankingItemViewHolder holder, RankingAdapter2.RankingItemViewHolder.RankingItem item)
    {
        this.holder = holder;
        this.item = item;
    }
}
