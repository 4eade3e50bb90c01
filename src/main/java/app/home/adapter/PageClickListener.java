package app.home.adapter;

import android.view.View;

public class PageClickListener implements View.OnClickListener {
    public final CoordinateRankingAdapter.RankingListViewHolder holder;
    public final CoordinateRankingAdapter.RankingListViewHolder.RankingEntry data;

    public PageClickListener(CoordinateRankingAdapter.RankingListViewHolder viewHolder, CoordinateRankingAdapter.RankingListViewHolder.RankingEntry entry) {
        holder = viewHolder;
        data = entry;
    }

    /**
     * Same guard as the name-based listener, but it opens details for thirdName. Not current or
     * busy only logs; otherwise lockButtonClick runs before navigating.
     */
    @Override
    public void onClick(View itemView) {
        String pageId = data.thirdName;
        if (!holder.fragment.isCurrentFragment()) {
            CoordinateRankingAdapter.logTag();
        } else if (holder.fragment.buttonClickLocked) {
            CoordinateRankingAdapter.logTag();
        } else {
            holder.fragment.lockButtonClick();
            holder.fragment.showCoordinateDetails(data.thirdName);
        }
    }
}
