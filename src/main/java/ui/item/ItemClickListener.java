package ui.item;

import android.view.View;

import app.coordinate.model.PromotionResponse;

public class ItemClickListener implements View.OnClickListener {
    public final ItemAdapter adapter;
    public final PromotionResponse.Promotion promotion;

    public ItemClickListener(ItemAdapter adapter, PromotionResponse.Promotion promotion) {
        this.adapter = adapter;
        this.promotion = promotion;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless the fragment is current and buttonClickLocked is false. State is
        // reset before the video details open.
        if (!adapter.fragment.isCurrentFragment()) {
            return;
        }
        if (adapter.fragment.buttonClickLocked) {
            return;
        }
        adapter.fragment.lockButtonClick();
        adapter.fragment.showVideoDetails(promotion.event);
    }
}
