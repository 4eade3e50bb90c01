/*
 * Shows store coordinates as a RecyclerView list followed by one narrow loading cell. Item count
 * and view type are both derived from items, and the last position is the loading cell. Bind fills
 * titles, prices and a count badge from each coordinate, or shows a no-data layout for a null
 * entry. Tapping a coordinate opens its details and sends a screen event and an analytics event.
 */
package app.ranking.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.store.model.Coordinate;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class StoreCoordinateAdapter extends RecyclerView.Adapter<StoreCoordinateAdapter.LoadingHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int ITEM_TYPE_COORDINATE = 2;
    private static final int ITEM_TYPE_LOADING = 1;

    public LayoutInflater inflater;
    public RenteNorFragment fragment;
    /**
     * Coordinates in display order; a null element is shown as a no-data cell.
     */
    public List<Coordinate> items;

    public StoreCoordinateAdapter(RenteNorFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getContext());
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows nothing, not even the loading cell.
        if (items == null || items.isEmpty()) {
            return 0;
        }
        // One extra trailing cell for the loading item
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // E.g. 3 coordinates give a count of 4, so position 3 is the loading cell and positions 0
        // to 2 are coordinates.
        if (position == getItemCount() - 1) {
            return ITEM_TYPE_LOADING;
        }
        return ITEM_TYPE_COORDINATE;
    }

    @Override
    public LoadingHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LoadingHolder holder;
        switch (viewType) {
            case ITEM_TYPE_COORDINATE: {
                View v = inflater.inflate(R.layout.list_item_store_coordinate, parent, false);
                holder = new StoreItemHolder(v);
                break;
            }
            case ITEM_TYPE_LOADING: {
                View v = inflater.inflate(R.layout.list_item_loading, parent, false);
                holder = new LoadingHolder(v);
                break;
            }
            default:
                // getItemViewType returns only the two codes above.
                throw new IllegalStateException("Invalid type: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final LoadingHolder holder, int position) {
        if (holder instanceof StoreItemHolder) {
            // Counts how many of the two garment names are shown, for use by the badge below.
            int colums = 0;
            StoreItemHolder storeItemHolder = (StoreItemHolder) holder;
            final Coordinate item = items.get(position);
            if (item == null) {
                View noDataLayout = storeItemHolder.itemView.findViewById(R.id.no_data_layout);
                noDataLayout.setVisibility(View.VISIBLE);
                View itemLayout = storeItemHolder.itemView.findViewById(R.id.item_layout);
                itemLayout.setVisibility(View.GONE);
                // Clearing the listener stops a reused holder from opening the coordinate it
                // showed before.
                storeItemHolder.itemView.setOnClickListener(null);
            } else {
                View noDataLayout = storeItemHolder.itemView.findViewById(R.id.no_data_layout);
                noDataLayout.setVisibility(View.GONE);
                View itemLayout = storeItemHolder.itemView.findViewById(R.id.item_layout);
                itemLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.coordinateImageUrl)) {
                    String url = CommonUtils.toImageUrl(item.coordinateImageUrl);
                    // Falls back to the raw URL when the conversion yields an empty string.
                    if (TextUtils.isEmpty(url)) {
                        url = item.coordinateImageUrl;
                    }
                    new ImageLoader(fragment).load(url, storeItemHolder.imageView, null);
                }
                if (!TextUtils.isEmpty(item.genreName1)) {
                    ++colums;
                    storeItemHolder.title.setText(item.genreName1);
                } else {
                    storeItemHolder.title.setText(null);
                }
                // The sale price takes precedence over the regular price; when both are empty the
                // text is not set.
                if (!TextUtils.isEmpty(item.salePrice1)) {
                    String str = CommonUtils.formatYenPrice(item.salePrice1);
                    storeItemHolder.price.setText(str);
                } else if (!TextUtils.isEmpty(item.price1)) {
                    String str = CommonUtils.formatYenPrice(item.price1);
                    storeItemHolder.price.setText(str);
                }
                if (!TextUtils.isEmpty(item.genreName2)) {
                    ++colums;
                    storeItemHolder.subtitle.setText(item.genreName2);
                } else {
                    storeItemHolder.subtitle.setText(null);
                }
                if (!TextUtils.isEmpty(item.salePrice2)) {
                    String str = CommonUtils.formatYenPrice(item.salePrice2);
                    storeItemHolder.discountPrice.setText(str);
                } else if (!TextUtils.isEmpty(item.price2)) {
                    String str = CommonUtils.formatYenPrice(item.price2);
                    storeItemHolder.discountPrice.setText(str);
                }
                // The badge counts garments beyond the names shown, e.g. quantity "5" with both
                // names present gives 3. quantity is parsed with a default of 0, and a result no
                // larger than the number of shown names hides the badge.
                if (!TextUtils.isEmpty(item.quantity)) {
                    int num = CommonUtils.parseIntOrDefault(item.quantity, 0);
                    if (num > colums) {
                        String value= fragment.getString(R.string.more_garment, String.valueOf(num - colums));
                        storeItemHolder.badge.setText(value);
                        storeItemHolder.badge.setVisibility(View.VISIBLE);
                    } else {
                        storeItemHolder.badge.setVisibility(View.INVISIBLE);
                    }
                } else {
                    storeItemHolder.badge.setVisibility(View.INVISIBLE);
                }
                // The lambda captures this item, so the click opens the coordinate bound at this
                // position.
                storeItemHolder.itemView.setOnClickListener(v -> onStoreClick(item, v));
            }
        } else {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Sets the loading cell's width to 5 dp converted to pixels, e.g. 15 px at density
            // 3.0.
            lp.width = (int) (5 * fragment.getResources().getDisplayMetrics().density);
            holder.itemView.setLayoutParams(lp);
        }
    }

    @Override
    public void onViewRecycled(LoadingHolder holder) {
        // Releases the previous image before the cell is reused.
        if (holder instanceof StoreItemHolder) {
            ((StoreItemHolder) holder).imageView.setImageDrawable(null);
        }
    }

    /**
     * coordinate must be non-null; bind attaches this listener to non-null items only.
     */
    public void onStoreClick(Coordinate coordinate, View v) {
        fragment.showCoordinateDetails(coordinate.coordinate);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.STORE_COORDINATE, null, null);
        AnalyticsTracker.instance.track("store_coordinate", null);
    }

    /**
     * Base holder for both cell types, so the adapter can be typed by it; the loading cell uses it
     * directly.
     */
    public static class LoadingHolder extends RecyclerView.ViewHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    public static class StoreItemHolder extends LoadingHolder {
        public LoadingImageView imageView;
        public TextView title;
        public TextView subtitle;
        public TextView price;
        public TextView discountPrice;
        public TextView badge;

        /**
         * Looks up the child views once per holder and prepares the image view with findViews and
         * a background color.
         */
        public StoreItemHolder(View coordinateItem) {
            super(coordinateItem);
            imageView = coordinateItem.findViewById(R.id.image_picture);
            imageView.findViews();
            imageView.setBackgroundResource(R.color.coordinate_image_bg);
            title = coordinateItem.findViewById(R.id.title_text);
            price = coordinateItem.findViewById(R.id.price_text);
            subtitle = coordinateItem.findViewById(R.id.title_text2);
            discountPrice = coordinateItem.findViewById(R.id.price_text2);
            badge = coordinateItem.findViewById(R.id.badge_number_text);
        }
    }
}
