package app.home.adapter;

import android.os.Message;
import android.view.View;

import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;

public class FavoriteSelectListener3 implements FavoriteSelectImageView.OnSelectListener {
    public final FeatureListHelper.ItemViewHolder holder;

    public FavoriteSelectListener3(FeatureListHelper.ItemViewHolder viewHolder) {
        holder = viewHolder;
    }

    /**
     * Only when the fragment is current and not busy, posts message 301 carrying the selected
     * string to the fragment's handler. lockButtonClick runs first, which blocks re-entry until the flag
     * clears.
     */
    @Override
    public void onSelected(String itemViewPref, View itemView) {
        if (!holder.fragment.isCurrentFragment()) {
            FeatureListHelper.getTag();
        } else if (holder.fragment.buttonClickLocked) {
            FeatureListHelper.getTag();
        } else {
            holder.fragment.lockButtonClick();
            Message params = Message.obtain();
            params.what = 301;
            params.obj = itemViewPref;
            holder.fragment.sendToHandler(params);
        }
    }
}
