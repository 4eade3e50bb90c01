package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.BaseFragment;

/**
 * 商品詳細表示のクリックリスナー.
 */
public class EventClickListener implements View.OnClickListener {
    public final RankingAdapter2.RankingItemViewHolder owner;
    public final RankingAdapter2.RankingItemViewHolder.RankingItem item;

    /**
     * コンストラクタ.
     *
     * @param owner 本クラスの持ち主
     * @param item 表示対象の商品
     */
    public EventClickListener(RankingAdapter2.RankingItemViewHolder owner, RankingAdapter2.RankingItemViewHolder.RankingItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored, with RankingAdapter2.tag() called, while the fragment is not current or
        // buttonClickLocked is set.
        if (!owner.fragment.isCurrentFragment()) {
            RankingAdapter2.tag();
            return;
        }
        BaseFragment fragment = owner.fragment;
        if (fragment.buttonClickLocked) {
            RankingAdapter2.tag();
            return;
        }
        // lockButtonClick runs before the details for itemId open.
        fragment.lockButtonClick();
        owner.fragment.showProductDetails(item.itemId);
    }
}
