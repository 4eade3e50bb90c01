/*
 * Shows each hashtag of a list as a chip in a horizontal row. onCreateViewHolder derives extra
 * start and end padding from the inflated layout and two margin dimensions. onBindViewHolder
 * applies that padding by position and gives each chip a HashTagClickListener that reads the
 * tapped tag back out of items by its bound position.
 */
package app.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.CoordinateDetail;
import app.util.NetUtilKt;

import java.util.ArrayList;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomGothicTextView;

/**
 * コーデ画面のハッシュタグを表示するアダプタ
 */
public class ChipListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both are 0 until the first view holder is created, and onCreateViewHolder recomputes them
     * each time it runs.
     */
    public int startPadding = 0;
    public int endPadding = 0;
    /**
     * The caller's list is kept as given, not copied. getItemCount, binding and the click listener
     * all read this same list.
     */
    public final ArrayList<CoordinateDetail.HashTag> items;
    public Context context;
    public LayoutInflater inflater;
    public RenteNorFragment fragment;

    public ChipListAdapter(RenteNorFragment fragment, ArrayList<CoordinateDetail.HashTag> arrayList) {
        NetUtilKt.shortStacktrace();
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.items = arrayList;
        this.inflater = LayoutInflater.from(this.context);
        NetUtilKt.shortStacktrace();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        CoordinateDetail.HashTag hashTag = items.get(position);
        TextView hashTagTextView = (CustomGothicTextView) view.findViewById(R.id.hashTag);
        // The padding set here replaces the layout's padding on all four sides: the first chip
        // gets only start padding, the last only end padding, the rest none. With a single item,
        // position 0 matches first, so the lone chip gets start padding only.
        if (position == 0) {
            view.setPadding(this.startPadding, 0, 0, 0);
        } else if (position == getItemCount() - 1) {
            view.setPadding(0, 0, this.endPadding, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }
        hashTagTextView.setText(hashTag.hashtagName);
        // The listener captures this position, so it points at the right tag only while the item
        // stays at that position.
        view.setOnClickListener(new HashTagClickListener(this, position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.hashtag_item, parent, false);
        // Example: a layout left padding of 8px plus a margin_20 of 40px gives a startPadding of
        // 48px.
        this.startPadding = itemView.getPaddingLeft() + this.fragment.getResources().getDimensionPixelSize(R.dimen.margin_20);
        this.endPadding = itemView.getPaddingRight() + this.fragment.getResources().getDimensionPixelSize(R.dimen.margin_30);
        return new ChipItemHolder(itemView);
    }

    public class ChipItemHolder extends RecyclerView.ViewHolder {
        public ChipItemHolder(View itemView) {
            super(itemView);
        }
    }
}
