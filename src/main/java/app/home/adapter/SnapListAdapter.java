/*
 * Shows coordinate snaps in a RecyclerView, with a narrow placeholder cell added at each end.
 * getItemCount adds the two end cells, getItemViewType marks the first and last positions as
 * placeholders, and onBindViewHolder shifts each position by one to reach the coordinate list.
 * Snap cells show the image, a height title, up to two goods with prices and a count of the rest.
 * Tapping a snap opens the coordinate details and records the tap. SnapViewHolder extends
 * PlaceholderViewHolder so both kinds fit the adapter's single holder type.
 */
package app.home.adapter;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.GoodsDetail;
import app.data.AnalyticsTracker;
import app.data.KarteManager;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.List;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;
import text.LogFormat;

public class SnapListAdapter extends RecyclerView.Adapter<SnapListAdapter.PlaceholderViewHolder> {
    public RenteNorFragment fragment;
    public LayoutInflater inflater;
    public List<GoodsDetail.Coordinate> items;

    public SnapListAdapter(RenteNorFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(this.fragment.getContext());
    }

    @Override
    public PlaceholderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new PlaceholderViewHolder(inflater.inflate(R.layout.item_home_snap_list_empty_cell, parent, false));
            case 2:
                return new SnapViewHolder(inflater.inflate(R.layout.item_home_snap_list_cell, parent, false));
            default:
                // Only types 1 and 2 come from getItemViewType, so any other value ends up here.
                throw new IllegalStateException(LogFormat.concat("Invalid type: ", viewType));
        }
    }

    @Override
    public void onBindViewHolder(PlaceholderViewHolder unsafe, int position) {
        if (unsafe instanceof SnapViewHolder) {
            SnapViewHolder holder = (SnapViewHolder) unsafe;
            // Position 0 is the leading placeholder, so snap positions start at 1. With 3
            // coordinates, positions 1 to 3 map to items 0 to 2.
            GoodsDetail.Coordinate item = items.get(position - 1);

            if (!TextUtils.isEmpty(item.imageUrl)) {
                // Falls back to the raw imageUrl when toImageUrl returns an empty result.
                String url = CommonUtils.toImageUrl(item.imageUrl);
                if (TextUtils.isEmpty(url)) {
                    url = item.imageUrl;
                }
                new ImageLoader(fragment).load(url, holder.image, null);
            }

            holder.title.setText(fragment.getString(R.string.coordinate_height, item.height));

            if (!item.goodsList.isEmpty()) {
                GoodsDetail.CoordinateGoods goos = item.goodsList.get(0);
                holder.firstName.setVisibility(View.VISIBLE);
                holder.firstPrice.setVisibility(View.VISIBLE);
                holder.firstName.setText(goos.genreName);
                holder.firstPrice.setText(CommonUtils.formatYenPrice(goos.price));
            } else {
                // INVISIBLE rather than GONE keeps the slot's space, so cells with fewer goods
                // keep the same layout.
                holder.firstName.setVisibility(View.INVISIBLE);
                holder.firstPrice.setVisibility(View.INVISIBLE);
            }

            if (item.goodsList.size() >= 2) {
                GoodsDetail.CoordinateGoods goos2 = item.goodsList.get(1);
                holder.secondName.setVisibility(View.VISIBLE);
                holder.secondPrice.setVisibility(View.VISIBLE);
                holder.secondName.setText(goos2.genreName);
                holder.secondPrice.setText(CommonUtils.formatYenPrice(goos2.price));
            } else {
                holder.secondName.setVisibility(View.INVISIBLE);
                holder.secondPrice.setVisibility(View.INVISIBLE);
            }

            if (item.goodsList.size() >= 3) {
                holder.moreCount.setVisibility(View.VISIBLE);
                // Counts the goods not shown in the two named slots: 5 goods show "more" with 3.
                holder.moreCount.setText(fragment.getString(R.string.coordinate_goods_more, item.goodsList.size() - 2));
            } else {
                holder.moreCount.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setOnClickListener(v -> SnapListAdapter.this.onSnapClick(item, v));
        } else {
            // Placeholder cells are sized to 5 dp in pixels: at density 3.0 the width is 15 px.
            DisplayMetrics metrics = this.fragment.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams params = unsafe.itemView.getLayoutParams();
            params.width = (int) (5 * metrics.density);
            unsafe.itemView.setLayoutParams(params);
        }
    }

    @Override
    public void onViewRecycled(PlaceholderViewHolder holder) {
        if (holder instanceof SnapViewHolder) {
            SnapViewHolder target = (SnapViewHolder) holder;
            // Clears the image so a reused cell does not briefly show the previous snap's picture.
            target.image.setImageDrawable(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 coordinates there are 5 positions. Positions 0 and 4 are placeholders (type 1)
        // and 1 to 3 are snaps (type 2).
        return position == 0 || position == getItemCount() - 1 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so no lone placeholders appear.
        return items != null && !items.isEmpty() ? items.size() + 2 : 0;
    }

    public void onSnapClick(GoodsDetail.Coordinate entity, View view) {
        fragment.showCoordinateDetails(entity.coordinate);
        KarteManager.instance.sendEvent(KarteManager.ScreenEvent.EVENT_ITEM_SNAP_CLICK, null, null);
        AnalyticsTracker.instance.track("snap_click", null);
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View view) {
            super(view);
        }
    }

    public static class SnapViewHolder extends PlaceholderViewHolder {
        public LoadingImageView image;
        public TextView firstName;
        public TextView firstPrice;
        public TextView secondName;
        public TextView secondPrice;
        public TextView moreCount;
        public TextView title;

        public SnapViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            image.findViews();
            image.setBackgroundResource(R.color.web);
            title = view.findViewById(R.id.item_home_snap_title);
            firstName = view.findViewById(R.id.item_home_snap_first_name);
            firstPrice = view.findViewById(R.id.item_home_snap_first_price);
            secondName = view.findViewById(R.id.item_home_snap_second_name);
            secondPrice = view.findViewById(R.id.item_home_snap_second_price);
            moreCount = view.findViewById(R.id.item_home_snap_more_count);
        }
    }
}
