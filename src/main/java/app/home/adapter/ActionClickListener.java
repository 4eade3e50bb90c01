package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.BaseFragment;

/**
 * 商品詳細表示のクリックリスナー.
 */
public class ActionClickListener implements View.OnClickListener {
    public final RankingAdapter.TotalRankingListHolder owner;
    public final RankingAdapter.TotalRankingListHolder.RankingItem item;

    /**
     * コンストラクタ.
     *
     * @param owner 本クラスの持ち主
     * @param item 表示対象の商品
     */
    public ActionClickListener(RankingAdapter.TotalRankingListHolder owner,
                        RankingAdapter.TotalRankingListHolder.RankingItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored, and reported through getTag, while the fragment is not current
        // or buttonClickLocked is set.
        if (!owner.fragment.isCurrentFragment()) {
            RankingAdapter.getTag();
            return;
        }
        BaseFragment fragment = owner.fragment;
        if (fragment.buttonClickLocked) {
            RankingAdapter.getTag();
            return;
        }
        // lockButtonClick runs before the details of secondProductId open.
        fragment.lockButtonClick();
        owner.fragment.showProductDetails(item.secondProductId);
    }
}
