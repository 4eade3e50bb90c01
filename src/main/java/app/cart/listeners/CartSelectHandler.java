/*
 * Reacts to a choice made in the product details screen's cart-select layout. With no item id, the
 * selection goes back to the calling screen as the activity's result and the activity closes. With
 * an item id, the saved entry is deleted through the shared GoodsFavoriteManager. A one-shot
 * callback is stored on the activity and registered with the manager before the delete starts. On
 * success it clears the layout's value and icon, on failure it shows dialog 0, and in both cases
 * it unregisters itself.
 */
package app.cart.listeners;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import app.data.GoodsFavoriteManager;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.home.ProductDetailsSaveActivity;
import jp.co.rentenor.crewmembersapp.widget.CartSelectLayout;

public class CartSelectHandler implements CartSelectLayout.OnSelectListener {
	public final ProductDetailsSaveActivity activity;

	public final GoodsFavoriteManager cartService;

	public CartSelectHandler(ProductDetailsSaveActivity activity, GoodsFavoriteManager cartService) {
		this.activity = activity;
		this.cartService = cartService;
	}

	@Override
	public void onSelect(String id, final String sku, String goodsCode, String optionSize, String optionColor, String itemId, final ImageView icon, final CartSelectLayout layout) {
		if (TextUtils.isEmpty(itemId)) {
			// not saved yet: hand the selection back to the caller
			Intent intent = new Intent();
			intent.putExtra("RESULT_SAVE_ITEM_SKU_CODE", sku);
			// The goods code comes from the activity, not from the goodsCode argument, which only
			// the delete path uses.
			intent.putExtra("RESULT_SAVE_ITEM_GOODS_CODE", activity.goodsCode);
			intent.putExtra("RESULT_SAVE_ITEM_GOODS_SIZE_CODE", optionSize);
			intent.putExtra("RESULT_SAVE_ITEM_GOODS_COLOR_CODE", optionColor);
			intent.putExtra("RESULT_SAVE_ITEM_ID", itemId);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {
			boolean deleteInProgress = cartService.deleteInProgress;
			// A repeated tap is dropped only while both a callback is stored and the manager
			// reports a delete in progress.
			if (activity.deleteCallback != null && deleteInProgress) {
				return;
			}

			activity.deleteCallback = new GoodsFavoriteManager.ResultCallback2() {

				@Override
				public void onResult(boolean success, String resultStatus) {
					GoodsFavoriteManager manager = GoodsFavoriteManager.getInstance();
					if (success) {
						layout.fifthValue = "";
						icon.setImageResource(R.drawable.ic_cart_select_off);
						activity.getApplicationContext();
						manager.notifyUpdate("UPDATE_TYPE_DELETE");
					} else {
						activity.showDialog(0);
					}

					// Removing the callback and nulling the field lets the next tap start a fresh
					// delete.
					GoodsFavoriteManager.ResultCallback2 callback = activity.deleteCallback;
					manager.resultCallbacks.remove(callback);
					activity.deleteCallback = null;
				}
			};

			GoodsFavoriteManager manager = GoodsFavoriteManager.getInstance();
			GoodsFavoriteManager.ResultCallback2 callback = activity.deleteCallback;
			// The callback is registered before deleteFavorite is called, so the manager can reach
			// it when it reports the result.
			manager.resultCallbacks.add(callback);
			manager.deleteFavorite(itemId, goodsCode, sku, optionColor, true);
		}
	}
}
