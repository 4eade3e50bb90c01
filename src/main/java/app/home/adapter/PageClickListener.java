package app.home.adapter;

import android.view.View;

public class PageClickListener implements View.OnClickListener {
    public final RankingListAdapter.RankingListViewHolder holder;
    public final RankingListAdapter.RankingListViewHolder.RankingEntry data;

    public PageClickListener(RankingListAdapter.RankingListViewHolder viewHolder, RankingListAdapter.RankingListViewHolder.RankingEntry entry) {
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
            RankingListAdapter.logTag();
        } else if (holder.fragment.buttonClickLocked) {
            RankingListAdapter.logTag();
        } else {
            holder.fragment.lockButtonClick();
            holder.fragment.showCoordinateDetails(data.thirdName);
        }
    }
}
