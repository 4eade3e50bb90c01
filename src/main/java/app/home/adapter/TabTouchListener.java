/*
 * Handles touches on a product's color tab in the item list. On press, it marks the touched tab as
 * selected, records the chosen color code for the product's index in ItemListAdapter.selectedIds,
 * shows the given view, and loads the tab's image into the product image view. On release or
 * cancel, it hides that view again. The adapter's hasMore flag is shared by every listener of one
 * adapter and acts as a lock from press to release, so a press that arrives while another gesture
 * is active is not handled.
 */
package app.home.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.coordinate.model.GoodsItem;
import app.util.CommonUtils;
import app.util.ImageLoader;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class TabTouchListener implements View.OnTouchListener {
    public final ItemListAdapter owner;
    public final View view;
    public final GoodsItem item;
    public final int index;
    public final LinearLayout layout;
    public final GoodsItem.GoodsImage info;
    public final LoadingImageView imageView;

    public TabTouchListener(ItemListAdapter owner, View view, GoodsItem item, int index, LinearLayout layout, GoodsItem.GoodsImage info, LoadingImageView iv) {
        this.owner = owner;
        this.view = view;
        this.item = item;
        this.index = index;
        this.layout = layout;
        this.info = info;
        this.imageView = iv;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second press while the lock is held returns false, leaving the event to the
                // view's own handling.
                if (owner.hasMore)  {
                    // 処理中は多重タッチを受け付けない
                    return false;
                }
                owner.hasMore = true;
                view.setVisibility(View.VISIBLE);
                // The tab's view id is used as the position into item.images, so tab ids must
                // match image positions.
                Integer pos = v.getId(); // この値はpositonId
                String colorCode = item.images.get(pos).colorCode;
                // selectedIds is static, so the recorded color code per index is shared by every
                // ItemListAdapter.
                ItemListAdapter.selectedIds.put(index, colorCode);

                // すべてのタブをリセット
                for (int i=0; i<layout.getChildCount(); i++) {
                    final ViewGroup layoutRow = (ViewGroup) layout.getChildAt(i);
                    for (int ii = 0; ii < layoutRow.getChildCount(); ii++) {
                        View tabItem = layoutRow.getChildAt(ii);
                        boolean isVisible = tabItem.getVisibility() == View.VISIBLE;
                        if (isVisible) {
                            FrameLayout tabLayout = (FrameLayout) tabItem.findViewById(R.id.color_tab_frame);
                            tabLayout.setBackgroundResource(R.drawable.bg_color_tab_normal);
                        }
                    }
                }
                FrameLayout tabLayout = (FrameLayout) v.findViewById(R.id.color_tab_frame);
                tabLayout.setBackgroundResource(R.drawable.bg_color_tab_selected);

                // 画像を読み込んでセット
                String FGurl = CommonUtils.toImageUrl(info.image);
                ImageLoader loader = new ImageLoader(owner.fragment);
                loader.load(FGurl, imageView, null);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 表示を戻してロック解除する
                view.setVisibility(View.GONE);
                // Releasing the lock here allows the next press on any tab of this adapter to be
                // handled.
                owner.hasMore = false;
                break;
        }
        // Every event other than a locked press is consumed, including moves, which fall through
        // the switch unchanged.
        return true;
    }
}
