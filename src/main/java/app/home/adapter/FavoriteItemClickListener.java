package app.home.adapter;

import android.view.View;

import ui.item.ItemWrapper;

public class FavoriteItemClickListener implements View.OnClickListener
{
    public final ArticleListAdapter host;
    public final ItemWrapper item;

    public FavoriteItemClickListener(ArticleListAdapter presenter, ItemWrapper target)
    {
        host = presenter;
        item = target;
    }

    /**
     * Ignored unless the fragment is current and unlocked. lockButtonClick runs before product details
     * open for the item's goods code.
     */
    @Override
    public void onClick(View v)
    {
        String articleId = item.goodsItem.goods;
        if (!host.fragment.isCurrentFragment())
        {
            return;
        }

        if (host.fragment.buttonClickLocked)
        {
            return;
        }
        host.fragment.lockButtonClick();

        // 商品詳細を開く
        host.fragment.showProductDetails(item.goodsItem.goods);
    }
}
