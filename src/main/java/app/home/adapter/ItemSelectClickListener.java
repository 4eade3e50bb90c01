/*
 * Opens video details for the accessory of the recommend list entry at the captured position.
 */
package app.home.adapter;

import android.view.View;

/**
 * Home画面のプロモーションリストのアイテムタップリスナー
 */
public class ItemSelectClickListener implements View.OnClickListener {
    public final HomeAdapter adapter;
    public final int position;

    public ItemSelectClickListener(HomeAdapter homeAdapter, int position) {
        this.adapter = homeAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless the fragment is current and unlocked. The lock is taken before
        // the details are shown.
        if (adapter.fragment.isCurrentFragment()) {
            if (adapter.fragment.buttonClickLocked) {
                return;
            }
            adapter.fragment.lockButtonClick();
            adapter.fragment.showVideoDetails(adapter.recommendList.get(position).accessory);
        }
    }
}
