/*
 * When a card is clicked, shows the fragment's overlay and waits 500 ms. It then rebinds every
 * card under the clicked view's parent as unselected, binds the clicked one as selected and
 * removes the overlay.
 */
package shopstock;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import jp.co.rentenor.crewmembersapp.activity.shopStock.ShopStockFragment;

public class ShopStockTabClickListener implements View.OnClickListener {

    public final ShopStockFragment fragment;

    public ShopStockTabClickListener(ShopStockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.showOverlay();
        // The Handler posts to the looper of the thread that created it, which is the main thread
        // for a click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parent's children and the clicked view are all cast to ViewGroup; the
                // clicked card is reset along with the others first and then bound as selected.
                ViewGroup parent = (ViewGroup) view.getParent();
                for (int i = 0; i < parent.getChildCount(); ++i) {
                    ViewGroup child = (ViewGroup) parent.getChildAt(i);
                    ShopStockFragment.bindCardViewOf(ShopStockTabClickListener.this.fragment, child, false);
                }

                ViewGroup clickedChild = (ViewGroup) view;
                ShopStockFragment.bindCardViewOf(ShopStockTabClickListener.this.fragment, clickedChild, true);
                ShopStockTabClickListener.this.fragment.removeOverlay();
            }
        }, 500);
    }
}
