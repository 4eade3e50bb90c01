/*
 * Fills a RecyclerView whose first and last positions are spacer rows, with each position between
 * them showing items.get(position - 1). A styling row shows the styling image and inflates one
 * child view per goods item into its container. Each child shows brand, genre, sale or regular
 * price and stock status, and a tap on it opens that goods item's details in the fragment.
 * Recycling clears the images of a styling row and of its children.
 */
package app.cart.listeners;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.GoodsDetail;
import app.coordinate.model.GoodsItem;
import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

import text.LogFormat;

/**
 * Adapter for stylings and their goods, framed by placeholder rows.
 */
public class ProductAdapter extends RecyclerView.Adapter {

	/**
	 * A null or empty list gives no rows at all, not even the two spacers.
	 */
	public List<GoodsDetail.Styling> items;

	/**
	 * Created from the fragment's context in the constructor, so the fragment must have a context
	 * by then.
	 */
	public LayoutInflater inflater;

	public RenteNorFragment fragment;

	public ProductAdapter(RenteNorFragment fragment, List<GoodsDetail.Styling> items) {
		this.fragment = fragment;
		inflater = LayoutInflater.from(fragment.getContext());
		this.items = items;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		PlaceholderViewHolder result;

		// Both holder classes extend PlaceholderViewHolder, so one variable typed as the base
		// serves both cases.
		switch (viewType) {
			case Types.PLACEHOLDER: {
				View view = inflater.inflate(R.layout.list_header_placeholder, parent, false);
				result = new PlaceholderViewHolder(view);
				break;
			}
			case Types.STYLING: {
				View view = inflater.inflate(R.layout.item_product_object, parent, false);
				result = new ProductViewHolder(view);
				break;
			}
			default:
				throw new IllegalStateException(LogFormat.concat("Invalid type: ", viewType));
		}
		return result;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Every holder this adapter creates is a PlaceholderViewHolder, and instanceof picks the
		// styling branch.
		PlaceholderViewHolder holder = (PlaceholderViewHolder) viewHolder;
		Resources res = fragment.getResources();
		if (holder instanceof ProductViewHolder) {
			ProductViewHolder productHolder = (ProductViewHolder) holder;
			// Position 1 maps to items.get(0), and position items.size() maps to the last styling.
			GoodsDetail.Styling styling = items.get(position - 1); // Array starts with placeholder

			if (!TextUtils.isEmpty(styling.stylingImg)) {
				String url = CommonUtils.toImageUrl(styling.stylingImg);
				new ImageLoader(fragment).load(url, productHolder.thumbnail, null);
			}

			// A reused holder still has the children of its previous styling, so they are removed
			// before new ones are added.
			productHolder.container.removeAllViews();
			for (GoodsItem item : styling.stylingGoods) {
				View view = inflater.inflate(R.layout.item_product_item, productHolder.container, false);
				LoadingImageView thumbnail = (LoadingImageView) view.findViewById(R.id.item_thumbnail);
				thumbnail.findViews();
				thumbnail.setBackgroundResource(R.color.thumbnail_border);
				TextView brand = (TextView) view.findViewById(R.id.item_brand);
				TextView type = (TextView) view.findViewById(R.id.item_type);
				TextView price = (TextView) view.findViewById(R.id.item_price);
				TextView sale = (TextView) view.findViewById(R.id.item_sale);
				TextView status = (TextView) view.findViewById(R.id.item_status);

				if (!TextUtils.isEmpty(item.img)) {
					String url = CommonUtils.toImageUrl(item.img);
					LogFormat.loadImage(fragment, url, thumbnail, null);
				}

				brand.setText(item.brandName);
				type.setText(item.mainGenreName);

				String itemStatus = fragment.getString(R.string.item_status_available);
				// A non-empty salePrice hides the regular price and shows the sale label. The
				// label uses the in-stock colours when goodsStatus contains the available-status
				// text and the out-of-stock colours otherwise.
				if (!TextUtils.isEmpty(item.salePrice)) {
					price.setVisibility(View.GONE);
					sale.setVisibility(View.VISIBLE);
					if (item.goodsStatus != null && item.goodsStatus.contains(itemStatus)) {
						sale.setBackgroundColor(res.getColor(R.color.scene_goods_sale_color_in_stock_bg));
						sale.setTextColor(res.getColor(R.color.scene_goods_sale_color_in_stock_text));
					} else {
						sale.setBackgroundColor(fragment.getResources().getColor(R.color.scene_goods_sale_color_out_of_stock_bg));
						sale.setTextColor(fragment.getResources().getColor(R.color.scene_goods_sale_color_out_of_stock_text));
					}
					// The sale format receives the yen-formatted sale price and the item's
					// cutRatio.
					sale.setText(fragment.getString(R.string.item_format_sale, CommonUtils.formatYenPrice(item.salePrice), item.cutRatio));
				} else {
					price.setVisibility(View.VISIBLE);
					sale.setVisibility(View.GONE);
					price.setText(CommonUtils.formatYenPrice(item.price));
				}

				if (!TextUtils.isEmpty(item.goodsStatus)) {
					status.setVisibility(View.VISIBLE);
					status.setText(fragment.getString(R.string.item_format_status, item.goodsStatus));
				} else {
					status.setVisibility(View.GONE);
				}

				// The lambda captures this loop's item, so each child opens its own goods.
				view.setOnClickListener(v -> onItemClicked(item, v));
				productHolder.container.addView(view);
			}
		} else {
			// The top spacer is 64 dp and the bottom one 80 dp, converted to pixels by density. At
			// density 3, 64 dp becomes 192 px.
			int dpHeight = position == 0 ? 64 : 80;
			ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
			params.height = (int)(dpHeight * res.getDisplayMetrics().density);
			holder.itemView.setLayoutParams(params);
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
		PlaceholderViewHolder holder = (PlaceholderViewHolder) viewHolder;
		if (holder instanceof ProductViewHolder) {
			ProductViewHolder productHolder = (ProductViewHolder) holder;
			productHolder.thumbnail.setImageDrawable(null);
			// Children stay attached until the next bind removes them; only their thumbnails are
			// emptied here.
			for (int i = 0; i < productHolder.container.getChildCount(); i++) {
				View view = productHolder.container.getChildAt(i);
				LoadingImageView thumbnail = (LoadingImageView) view.findViewById(R.id.item_thumbnail);
				thumbnail.setImageDrawable(null);
			}
		}
	}

	/**
	 * Besides opening the details, each tap sends a styling-check screen event through
	 * KarteManager and tracks "styling_check" through AnalyticsTracker.
	 */
	public void onItemClicked(GoodsItem item, View view) {
		fragment.showProductDetails(item.goods);

		KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_ITEM_STYLING_CHECK, null, null);
		AnalyticsTracker.instance.track("styling_check", null);
	}

	@Override
	public int getItemCount() {
		if (items == null || items.isEmpty()) {
			return 0;
		} else {
			// Two extra rows: three stylings give five positions, with 0 and 4 as spacers.
			return 1 + items.size() + 1; // placeholders surrounding items
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Uses getItemCount, so the last spacer moves whenever items changes size.
		if (position == 0 || position == (getItemCount() - 1)) {
			return Types.PLACEHOLDER;
		} else {
			return Types.STYLING;
		}
	}

	/**
	 * Relevant view holder types.
	 */
	private static class Types {
		public static final int PLACEHOLDER = 1;
		public static final int STYLING = 2;
	}

	/**
	 * Product view holder.
	 */
	public static class ProductViewHolder extends PlaceholderViewHolder {

		/**
		 * Shows the styling image, while container receives one inflated child view per goods
		 * item.
		 */
		public LoadingImageView thumbnail;

		public LinearLayout container;

		public ProductViewHolder(View itemView) {
			super(itemView);

			thumbnail = (LoadingImageView) itemView.findViewById(R.id.thumbnail);
			thumbnail.findViews();
			thumbnail.setBackgroundResource(R.color.thumbnail_border);
			container = (LinearLayout) itemView.findViewById(R.id.items);
		}
	}

	/**
	 * Empty placeholder view holder.
	 */
	public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

		public PlaceholderViewHolder(View itemView) {
			super(itemView);
		}
	}
}
