package app.home.adapter;

import android.view.View;

public class FragmentClickListener implements View.OnClickListener {
    public final CoordinateRankingAdapter.RankingListViewHolder holder;
    public final CoordinateRankingAdapter.RankingListViewHolder.RankingEntry data;

    public FragmentClickListener(CoordinateRankingAdapter.RankingListViewHolder viewHolder, CoordinateRankingAdapter.RankingListViewHolder.RankingEntry entry) {
        holder = viewHolder;
        data = entry;
    }

    /**
     * Opens coordinate details for the entry's name only when the fragment is current and not
     * busy; otherwise it only logs. lockButtonClick comes first so repeated taps are ignored.
     */
    @Override
    public void onClick(View itemView) {
        String clothId = data.name;
        if (!holder.fragment.isCurrentFragment()) {
            CoordinateRankingAdapter.logTag();
        } else if (holder.fragment.buttonClickLocked) {
            CoordinateRankingAdapter.logTag();
        } else {
            holder.fragment.lockButtonClick();
            holder.fragment.showCoordinateDetails(data.name);
        }
    }
}
