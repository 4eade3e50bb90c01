/*
 * Opens product details for a ranking row's productId when it is tapped, but only when the
 * holder's fragment is current and not click-locked; the lock is set first, so further taps are
 * dropped while it stays set.
 */
package app.home.adapter;

import android.view.View;

/**
 * ランキングのアイテムクリックイベント.
 */
public class RankingItemClickListener implements View.OnClickListener {

    public final RankingAdapter.TotalRankingListHolder holder;

    public final RankingAdapter.TotalRankingListHolder.RankingItem item;

    public RankingItemClickListener(RankingAdapter.TotalRankingListHolder holder, RankingAdapter.TotalRankingListHolder.RankingItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (!holder.fragment.isCurrentFragment()) {
            RankingAdapter.getTag();
            return;
        }

        if (holder.fragment.buttonClickLocked) {
            RankingAdapter.getTag();
            return;
        }
        holder.fragment.lockButtonClick();
        holder.fragment.showProductDetails(item.productId);
    }
}
