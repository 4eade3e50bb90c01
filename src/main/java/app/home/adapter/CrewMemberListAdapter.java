/*
 * Lists goods items in a RecyclerView, plus one trailing position that binds to a cleared,
 * invisible row. Each visible row shows the image, names, unit price, color, size and line total.
 * It also has a quantity spinner whose selection matches the item's count. Spinner changes and row
 * taps go to separate listener objects that receive this adapter and the item. Text and images are
 * cleared in onViewRecycled, so a recycled holder starts blank.
 */
package app.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.GoodsItem;
import app.util.CommonUtils;
import app.util.ImageLoader;

import text.LogFormat;

import java.util.ArrayList;
import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class CrewMemberListAdapter extends RecyclerView.Adapter {
    public List<GoodsItem> items;
    public RenteNorFragment fragment;

    public CrewMemberListAdapter(List<GoodsItem> items, RenteNorFragment fragment) {
        // Copies the given list, so later changes to the caller's list are not seen here.
        this.items = new ArrayList();
        this.items.addAll(items);
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last item, which means only the extra position from getItemCount, are
        // type 1; both types inflate the same layout.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LogFormat.inflate(fragment, R.layout.item_crew_member_goods, parent, false);
        return new CrewMemberViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        CrewMemberViewHolder h = (CrewMemberViewHolder)holder;
        h.reset();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CrewMemberViewHolder h = (CrewMemberViewHolder)holder;

        switch (getItemViewType(position)) {
            case 0:
                h.itemView.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The extra row is cleared and made invisible, so it keeps its space but shows
                // nothing; binding stops here because no item exists at this index.
                h.reset();
                h.itemView.setVisibility(View.INVISIBLE);
                return;
        }

        GoodsItem item = items.get(position);
        String imageUrl = CommonUtils.toImageUrl(item.img);
        String ganreName = item.genreName;
        String goodsName = item.goodsName;
        String price;
        int priceValue;
        // A numeric sale price wins, then a numeric regular price; otherwise the value is 0 and
        // the text is a plain "0" without currency formatting.
        if (CommonUtils.isNumeric(item.salePrice)) {
            priceValue = CommonUtils.parseIntSafe(item.salePrice);
            price = CommonUtils.formatCurrency(priceValue);
        } else if (CommonUtils.isNumeric(item.price)) {
            priceValue = CommonUtils.parseIntSafe(item.price);
            price = CommonUtils.formatCurrency(priceValue);
        } else {
            priceValue = 0;
            price = "0";
        }

        String codeName = item.colorName;
        String detailName = item.sizeName;
        int cnt = CommonUtils.isNumeric(item.cnt)
                ? CommonUtils.parseIntSafe(item.cnt)
                : 0;
        // The line total is unit price times count: 1200 with cnt 3 gives formatCurrency(3600),
        // and a non-numeric cnt counts as 0.
        String total = CommonUtils.formatCurrency(priceValue * cnt);


        ImageLoader imageLoader = new ImageLoader(fragment);

        imageLoader.load(imageUrl, h.image, null);
        h.titleText.setText(ganreName);
        h.subtitleText.setText(goodsName);
        h.priceText.setText(price);
        h.codeText.setText(codeName);
        h.detailText.setText(detailName);
        h.totalText.setText(total);

        // Spinner choices 1..maxCnt
        int maxCnt = CommonUtils.parseIntSafe(item.maxCnt);

        // The holder's option list is reused across binds, so it is emptied before refilling.
        h.quantityOptions.clear();
        for (int i = 0; i < maxCnt; i++) {
            h.quantityOptions.add(String.valueOf(i + 1));
        }

        ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(this, fragment.getContext(), R.layout.spinner_spec_item, h.quantityOptions, item);
        h.quantitySpinner.setAdapter(adapter);

        int index = CrewMemberViewHolder.findQuantityIndex(h, cnt);
        h.quantitySpinner.setSelection(index);
        // Listeners are replaced on every bind, so a recycled holder never keeps the previous
        // item's handlers.
        h.quantitySpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, h, item, position));
        h.container.setOnClickListener(new ContainerClickListener(this,item));
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all; otherwise exactly one extra row follows the items.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    public static class CrewMemberViewHolder extends RecyclerView.ViewHolder {
        public LoadingImageView image;
        public TextView titleText;
        public TextView subtitleText;
        public TextView priceText;
        public TextView codeText;
        public TextView detailText;
        public FrameLayout container;
        public Spinner quantitySpinner;
        public TextView totalText;
        public List<String> quantityOptions;

        /**
         * Maps a quantity to a spinner index. Above the option count it picks the last option;
         * otherwise it uses the position of the quantity's text, falling back to 0. With options 1
         * to 5, qty 7 gives 4, qty 3 gives 2 and qty 0 gives 0.
         */
        public static int findQuantityIndex(CrewMemberViewHolder holder, int qty) {
            int index;
            if (qty > holder.quantityOptions.size()) {
                index = holder.quantityOptions.size() - 1;
            } else {
                index = holder.quantityOptions.indexOf(String.valueOf(qty));
                if (index == -1) {
                    index = 0;
                }
            }
            return index;
        }

        public CrewMemberViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.goods_image);
            titleText = view.findViewById(R.id.goods_title);
            subtitleText = view.findViewById(R.id.goods_subtitle);
            priceText = view.findViewById(R.id.price_text);
            codeText = view.findViewById(R.id.code_text);
            detailText = view.findViewById(R.id.detail_text);
            totalText = view.findViewById(R.id.total_price_text);
            container = view.findViewById(R.id.goods_container);
            quantitySpinner = view.findViewById(R.id.quantity_spinner);
            // reset does not read quantityOptions, so it can run before that list is created.
            reset();
            image.findViews();
            quantityOptions = new ArrayList<>();
        }

        /**
         * Clears the image and every text field; the spinner and its options are left unchanged.
         */
        public void reset() {
            image.setImageDrawable(null);
            titleText.setText("");
            subtitleText.setText("");
            priceText.setText("");
            codeText.setText("");
            detailText.setText("");
            totalText.setText("");

        }
    }
}
