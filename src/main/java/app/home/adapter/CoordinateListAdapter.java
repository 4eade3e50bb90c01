/*
 * Feeds the home screen promotion strip, wrapping up to ten promotions between a leading and a
 * trailing placeholder item. Adapter positions are shifted by one to index items, and the
 * placeholders use their own layout and bind nothing. Each promotion card loads its image from a
 * fixed host plus the promotion's src, shows two message lines, and opens video details on tap
 * through HomeVideoClickListener. Recycled views have their image drawable cleared.
 */
package app.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.PromotionResponse;
import text.LogFormat;
import app.util.ImageLoader;
import app.util.NetUtilKt;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomGothicTextView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Home画面のプロモーション一覧のアダプタ
 */
public class CoordinateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public LayoutInflater inflater;
    public final ArrayList<PromotionResponse.Promotion> items;
    public RenteNorFragment fragment;

    public CoordinateListAdapter(LayoutInflater inflater, ArrayList<PromotionResponse.Promotion> arrayList, RenteNorFragment fragment) {
        NetUtilKt.shortStacktrace();
        this.inflater = inflater;
        this.items = arrayList;
        this.fragment = fragment;

        NetUtilKt.shortStacktrace();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // The first and last positions are placeholders, so nothing is bound there, and a
        // promotion at position p is items[p - 1]. Example: with 3 promotions the count is 5, and
        // positions 1 to 3 map to items 0 to 2.
        if (position == 0 || position == getItemCount() - 1) {
            return;
        }
        int index = position - 1;
        PromotionResponse.Promotion promotion = items.get(index);
        LoadingImageView imageView = (LoadingImageView) view.findViewById(R.id.imageView);
        imageView.findViews();
        // src must be non-null. An empty src skips the image load and hides the loading indicator.
        final boolean ok = !promotion.src.isEmpty();
        if (ok) {
            new ImageLoader(fragment).load(LogFormat.concat("https://", "store.shop.example", promotion.src), imageView, null);
        }
        imageView.setLoadingVisible(ok);
        ((CustomGothicTextView) view.findViewById(R.id.textMain)).setText(promotion.topMessageUpper);
        ((CustomGothicTextView) view.findViewById(R.id.textN)).setText(promotion.topMessageUnder);
        ((FrameLayout) view.findViewById(R.id.card)).setOnClickListener(new HomeVideoClickListener(this, promotion));
    }

    @Override
    public int getItemCount() {
        items.size();
        // Two slots surround the promotions, and above ten promotions the count is capped at 12,
        // so items past index 9 never show. Example: 15 items give 12, 4 items give 6, and an
        // empty list still gives the 2 placeholders.
        return items.size() > 10 ? 12 : items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a placeholder and type 1 a promotion card. onCreateViewHolder picks the
        // layout from this value.
        if (position == 0 || position == getItemCount() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
        case 0:
            view = inflater.inflate(R.layout.coordinate_item_dummy, parent, false);
            break;
        case 1:
            view = inflater.inflate(R.layout.coordinate_item, parent, false);
            break;
        default:
            view = null;
        }
        return new CoordinateItemHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing the drawable drops the loaded image before the view is reused. A view without
        // an imageView is skipped by the null check.
        if (holder instanceof CoordinateItemHolder) {
            View view = holder.itemView;
            LoadingImageView imageView = (LoadingImageView) view.findViewById(R.id.imageView);
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
    }

    public class CoordinateItemHolder extends RecyclerView.ViewHolder {
        public CoordinateItemHolder(View itemView) {
            super(itemView);
        }
    }
}
