package app.home.adapter;

import android.text.TextUtils;
import android.view.View;

import app.coordinate.model.GoodsItem;

/**
 * Tap on a goods row of the cart list: opens that goods' details.
 */
public class ContainerClickListener implements View.OnClickListener {
    public final CrewMemberListAdapter adapter;
    public final GoodsItem item;

    public ContainerClickListener(CrewMemberListAdapter adapter, GoodsItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // A row without a goods code, a fragment that is not current or a busy fragment ignores
        // the tap; the lock is taken before the details open.
        if (TextUtils.isEmpty(item.goods) || !adapter.fragment.isCurrentFragment()
                || adapter.fragment.buttonClickLocked) {
            return;
        }
        adapter.fragment.lockButtonClick();
        adapter.fragment.showProductDetails(item.goods);
    }
}
