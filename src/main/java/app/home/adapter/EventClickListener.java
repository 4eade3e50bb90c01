package app.home.adapter;

import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.BaseFragment;

/**
 * 商品詳細表示のクリックリスナー.
 */
public class EventClickListener implements View.OnClickListener {
    public final ProductMenu.ProductItemHolder owner;
    public final ProductMenu.ProductItemHolder.ProductEntry item;

    /**
     * コンストラクタ.
     *
     * @param owner 本クラスの持ち主
     * @param item 表示対象の商品
     */
    public EventClickListener(ProductMenu.ProductItemHolder owner, ProductMenu.ProductItemHolder.ProductEntry item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored, with ProductMenu.tag() called, while the fragment is not current or
        // buttonClickLocked is set.
        if (!owner.fragment.isCurrentFragment()) {
            ProductMenu.tag();
            return;
        }
        BaseFragment fragment = owner.fragment;
        if (fragment.buttonClickLocked) {
            ProductMenu.tag();
            return;
        }
        // lockButtonClick runs before the details for itemId open.
        fragment.lockButtonClick();
        owner.fragment.showProductDetails(item.itemId);
    }
}
