/*
 * When a text tab is clicked, shows the overlay and after 500 ms records the tab's text as the
 * fragment's selectedGroup, selects that tab and removes the overlay. The clicked view must be a
 * CustomGothicTextView.
 */
package shopstock;

import android.os.Handler;
import android.view.View;

import jp.co.rentenor.crewmembersapp.activity.shopStock.ShopStockFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomGothicTextView;

public class ShopStockTextClickListener implements View.OnClickListener {

    public final ShopStockFragment fragment;

    public ShopStockTextClickListener(ShopStockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        this.fragment.showOverlay();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The text is read when the delayed task runs, not at click time.
                ShopStockTextClickListener.this.fragment.selectedGroup = ((CustomGothicTextView) v).getText().toString();
                ShopStockTextClickListener.this.fragment.selectTab(v);
                ShopStockTextClickListener.this.fragment.removeOverlay();
            }
        }, 500);

    }
}
