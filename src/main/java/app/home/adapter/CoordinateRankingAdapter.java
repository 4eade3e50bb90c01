/*
 * Feeds a RecyclerView with a ranking screen built from three row kinds: a title row, rows that
 * each show up to two ranked entries side by side, and a navigation spacer row. Callers fill items
 * with ListItem objects, where the type picks the row kind and the payload is that row's data.
 * They may also put one shared object per type in dataMap. getItemViewType returns the type's int
 * value, onCreateViewHolder looks that int up in factories to build a holder, and onBindViewHolder
 * passes the payload and the shared object to the holder's bind. Holders of recycled rows get
 * recycle before reuse.
 */
package app.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talbeza.android.abfsdk.R;

import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomTerminaTextView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;
import text.LogFormat;

public class CoordinateRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static String logTag() {
        return "x1";
    }

    /**
     * Chosen at construction and handed to every factory; RankingListViewHolder inflates its pair
     * layout only for COORDINATE_RANKING_LIST.
     */
    public enum ListMode
    {
        INVALID,
        COORDINATE_RANKING_LIST
    }

    /**
     * Each value is the RecyclerView view type int, so it must stay unique and must match a key in
     * factories. INVALID (-1) has no factory and falls through to the empty holder.
     */
    public enum ItemType {
        INVALID(-1),
        COORDINATE_RANKING_TITLE(0),
        COORDINATE_RANKING_LIST(1),
        GLOBALNAVI(2);
        public final int value;
        ItemType(int value) {
            this.value = value;
        }
    }
    /**
     * Non-static inner class, so instances must be created through an adapter instance, for
     * example adapter.new ListItem(type, payload).
     */
    public class ListItem<T> {
        public ItemType type;
        public T payload;
        public ListItem() {}
        public ListItem(ItemType type, T payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    /**
     * Row order on screen equals list order; getItemCount and binding read it directly.
     */
    public final ArrayList<ListItem> items = new ArrayList<>();

    public RenteNorFragment fragment = null;
    /**
     * One optional object per row type, shared by every row of that type and passed to bind as its
     * second argument; a missing key gives null.
     */
    public HashMap<ItemType, Object> dataMap = new HashMap<>();
    public ListMode mode=ListMode.INVALID;

    public interface ViewHolderFactory {
        BaseViewHolder create(RenteNorFragment fragment, ViewGroup parent, ListMode mode);
    }

    /**
     * Keyed by ItemType.value ints, the same ints getItemViewType returns.
     */
    public HashMap<Integer, ViewHolderFactory> factories = new HashMap<>();

    public CoordinateRankingAdapter(RenteNorFragment fragment, ListMode mode) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        this.fragment = fragment;
        this.mode = mode;

        // Each registered method has the ViewHolderFactory signature, so a new row kind needs an
        // ItemType value plus an entry here.
        factories.put(ItemType.COORDINATE_RANKING_TITLE.value, RankingTitleViewHolder::create);
        factories.put(ItemType.COORDINATE_RANKING_LIST.value, RankingListViewHolder::create);
        factories.put(ItemType.GLOBALNAVI.value, GlobalNaviViewHolder::create);
    }

 

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report INVALID, which has no factory.
        if (position < items.size()) {
            return items.get(position).type.value;
        }
        return ItemType.INVALID.value;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Example: view type 1 finds RankingListViewHolder::create, while -1 finds nothing and yields
     * an EmptyViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view types without a registered factory get an empty holder
        return factories.containsKey(viewType) ? factories.get(viewType).create(fragment, parent, mode) : EmptyViewHolder.create(fragment, parent);
        
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {

        // Holders that are not BaseViewHolder have no recycle hook and are skipped.
        if(holder instanceof BaseViewHolder)
        {
            ((BaseViewHolder)holder).recycle();
        }
    }


    /**
     * Linear scan comparing enum identity; an empty list gives 0.
     */
    public final int countItemsOfType(ItemType type) {
        int count = 0;
        for (ListItem item : items) {
            if (item.type == type)
                count++;
        }
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        // Both checks fail quietly, leaving the row as it was last bound instead of throwing.
        if (_holder instanceof BaseViewHolder) {
            if (position < items.size()) {
                BaseViewHolder holder = (BaseViewHolder) _holder;
                ListItem listItem = items.get(position);
                // The shared per-type object, not per-row data; it is null when dataMap has no
                // entry for this type.
                Object data = dataMap.get(listItem.type);

                holder.bind(listItem.payload, data);
            }
        }
    }

    /**
     * T is the row payload type and U the shared per-type data type. Subclasses keep the fragment
     * for resources, image loading and click handling.
     */
    public static abstract class BaseViewHolder<T, U> extends RecyclerView.ViewHolder {
        public abstract void bind(T target, U data);
        public abstract void recycle();
        public RenteNorFragment fragment = null;

        public BaseViewHolder(RenteNorFragment fragment, View itemView)
        {
            super(itemView);
            this.fragment = fragment;
        }

    }

    /**
     * Fallback row for view types without a factory; it binds and releases nothing.
     */
    public static class EmptyViewHolder extends BaseViewHolder<Object, Object> {
        public EmptyViewHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView);

        }
        public static EmptyViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View view = LogFormat.inflate(fragment, R.layout.list_item_empty, parent, false);
            return new EmptyViewHolder(fragment, view);
        }

        @Override
        public void bind(Object target, Object data) {
        }

        @Override
        public void recycle() {
        }
    }

    /**
     * Spacer row with no content of its own.
     */
    public static class GlobalNaviViewHolder extends BaseViewHolder<Object, Object> {
        public GlobalNaviViewHolder(RenteNorFragment fragment, View itemView)
        {
            super(fragment, itemView);
        }
        public static GlobalNaviViewHolder create(RenteNorFragment fragment, ViewGroup parent, ListMode mode)
        {
            View view = LogFormat.inflate(fragment, R.layout.item_global_navi_spacer, parent, false);
            return new GlobalNaviViewHolder(fragment, view);
        }
        @Override
        public void bind(Object target, Object data) {
            // Making the row full span stretches it across every column; the cast requires the
            // RecyclerView to use a StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            sglp.setFullSpan(true);

        }

        @Override
        public void recycle() {

        }
    }

    /**
     * Raw BaseViewHolder, so bind receives plain Objects and casts them itself.
     */
    public static class RankingTitleViewHolder extends BaseViewHolder {
        public RankingTitleViewHolder(RenteNorFragment fragment, View itemView)
        {
            super(fragment, itemView);
        }
        public static RankingTitleViewHolder create(RenteNorFragment fragment, ViewGroup parent, ListMode mode)
        {
            View view = LogFormat.inflate(fragment, R.layout.item_coordinate_ranking_title, parent, false);
            return new RankingTitleViewHolder(fragment, view);
        }

        public static class RankingTitlePayload {  }

        @Override
        public void bind(Object target, Object data)
        {
            // A payload of another type throws ClassCastException here; null passes the cast.
            RankingTitlePayload _target = (RankingTitlePayload)target;
            // The title spans all columns instead of sitting in one column of the staggered grid.
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            sglp.setFullSpan(true);

            TextView r = itemView.findViewById(R.id.title);
            r.setText(R.string.coordinate_ranking_title);
            TextView r1=itemView.findViewById(R.id.title2);
            r1.setText(R.string.coordinate_ranking_subtitle);

        }
        @Override
        public void recycle()
        {

        }

    }

    /**
     * Each row shows two ranked entries side by side, the first and second slots. One RankingEntry
     * carries both: rank, name, height, imageUrl and the first group of goods fields feed the
     * first slot, while secondRank and the third, fourth and fifth fields feed the second.
     */
    public static class RankingListViewHolder extends BaseViewHolder {


        /**
         * Ranks are zero-based and shown plus one. Prices are decimal integer strings unless a
         * discount rate is present.
         */
        public static class RankingEntry {
            public int rank;
            public int secondRank;
            public String name, height;
            public String secondaryName, imageUrl, priceLabel, priceText, price, discountedPrice, discountRate,note;
            public String secondaryLabel, secondaryPrice, secondaryDiscounted, secondaryRate;
            public String thirdName,thirdHeight,thirdImageUrl;
            public String fourthName, fourthLabel, fourthPrice, fourthDiscounted, fourthRate;
            public String fifthName, fifthLabel, fifthPrice, fifthDiscounted, fifthRate,fifthNote;
        }

        public static class RankingListPayload {  }


        public RankingListViewHolder(RenteNorFragment fragment, View itemView)
        {
            super(fragment, itemView);


        }

        /**
         * The pair layout is inflated only when mode is COORDINATE_RANKING_LIST, so list rows need
         * an adapter built with that mode.
         */
        public static RankingListViewHolder create(RenteNorFragment fragment, ViewGroup parent, ListMode mode)
        {
            LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
            View view = null;

            if (mode == ListMode.COORDINATE_RANKING_LIST) {
                view = inflater.inflate(R.layout.item_coordinate_ranking_pair, parent, false);
            }

            return new RankingListViewHolder(fragment, view);
        }


        /**
         * Both loading and clearing go through this, so the image view's loading indicator is kept
         * in step with the URL.
         */
        public final void loadImage(LoadingImageView targetImage, String url)
        {
            targetImage.findViews();

            // TextUtils.isEmpty treats null and "" alike; either one hides the loading indicator
            // and starts no request.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader loader = new ImageLoader(fragment);
                loader.load(url, targetImage, null);
            }
            else
            {
                targetImage.setLoadingVisible(false);
            }
        }

        @Override
        public void bind(Object target, Object data) {
            RankingEntry _target = (RankingEntry) target;
            // The shared dataMap object for this type, which bind casts but does not read.
            RankingListPayload ext = (RankingListPayload) data;

            String url = _target.imageUrl;

            int additionalPadding;

            // Looked up up front so the else branches can hide a slot whose name is empty.
            View ppp = itemView.findViewById(R.id.first_item_layout);
            View ppp2 = itemView.findViewById(R.id.second_item_layout);

            // the top-ranked entry uses its own number padding
            if (_target.rank == 0)
            {
                additionalPadding = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.rank_number_padding_first);
            }
            else {
                additionalPadding = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.rank_number_padding);
            }

            // The first slot is drawn only when name is non-empty; otherwise it is hidden but
            // keeps its space.
            if (_target.name != null && !_target.name.isEmpty()) {

                LinearLayout bgv1 = itemView.findViewById(R.id.first_item_layout);

                // Set explicitly because a recycled holder may have had this slot hidden by an
                // earlier bind.
                bgv1.setVisibility(View.VISIBLE);

                LoadingImageView imageView = (LoadingImageView) itemView.findViewById(R.id.first_image);
                loadImage(imageView, url);

                CustomTerminaTextView rankingNumberText1 = (CustomTerminaTextView) itemView.findViewById(R.id.first_rank_number);
                rankingNumberText1.setVisibility(View.VISIBLE);
                // Zero-based rank becomes the shown number, so rank 0 shows "1" and rank 4 shows
                // "5".
                rankingNumberText1.setText(Integer.toString(_target.rank + 1));
                // Padding goes on the left and right sides only; rank 0 takes the wider or
                // narrower first-place dimension chosen above.
                rankingNumberText1.setPadding(additionalPadding, 0, additionalPadding, 0);

                TextView r = itemView.findViewById(R.id.first_staff_height);
                r.setText("\u25cf \u30b9\u30bf\u30c3\u30d5\u8eab\u9577 " + _target.height + "cm");

                // Whether priceLabel is set decides if this goods line is filled, but the text
                // shown is priceText.
                if (_target.priceLabel != null && !_target.priceLabel.isEmpty()) {
                    TextView pl = itemView.findViewById(R.id.coordinate_rank_first_goods1_name);
                    pl.setText(_target.priceText);

                    pl = itemView.findViewById(R.id.coordinate_rank_first_goods1_price);
                    // Example: discountedPrice "" shows formatCurrency(price); discountedPrice
                    // "1990" with discountRate "30" shows "1990 (30%OFF)"; discountedPrice "1990"
                    // with no rate shows formatCurrency(1990). parseInt throws
                    // NumberFormatException when the string is not a decimal integer.
                    if (TextUtils.isEmpty(_target.discountedPrice)) {
                        pl.setText(CommonUtils.formatCurrency(Integer.parseInt(_target.price)));
                    } else if (_target.discountRate != null && !_target.discountRate.isEmpty()) {
                        pl.setText(String.format("%s (%s%%OFF)", _target.discountedPrice, _target.discountRate));
                    } else {
                        pl.setText(CommonUtils.formatCurrency(Integer.parseInt(_target.discountedPrice)));
                    }
                }
                else
                {
                    ((TextView) itemView.findViewById(R.id.coordinate_rank_first_goods1_name)).setText("");
                    ((TextView) itemView.findViewById(R.id.coordinate_rank_first_goods1_price)).setText("");
                }

                // Same three-way price rule as above, applied to the secondary goods fields and
                // gated on secondaryName.
                if (_target.secondaryName != null && !_target.secondaryName.isEmpty()) {
                    TextView ll = itemView.findViewById(R.id.coordinate_rank_first_goods2_name);
                    ll.setText(_target.secondaryLabel);

                    ll = itemView.findViewById(R.id.coordinate_rank_first_goods2_price);
                    if (TextUtils.isEmpty(_target.secondaryDiscounted)) {
                        ll.setText(CommonUtils.formatCurrency(Integer.parseInt(_target.secondaryPrice)));
                    } else if (_target.secondaryRate != null && !_target.secondaryRate.isEmpty()) {
                        ll.setText(String.format("%s (%s%%OFF)", _target.secondaryDiscounted, _target.secondaryRate));
                    } else {
                        ll.setText(CommonUtils.formatCurrency(Integer.parseInt(_target.secondaryDiscounted)));
                    }
                }
                else
                {
                    ((TextView) itemView.findViewById(R.id.coordinate_rank_first_goods2_name)).setText("");
                    ((TextView) itemView.findViewById(R.id.coordinate_rank_first_goods2_price)).setText("");
                }

                if (_target.note !=null && !_target.note.isEmpty())
                {
                    TextView ml = itemView.findViewById(R.id.coordinate_rank_first_note);
                    ml.setText(_target.note);
                }
                else
                {
                    ((TextView) itemView.findViewById(R.id.coordinate_rank_first_note)).setText("");
                }


                // A new listener is attached on each bind, so the click always carries the entry
                // bound most recently.
                bgv1.setOnClickListener(new FragmentClickListener(this,_target));

            }
            else
            {
                // INVISIBLE keeps the slot's space, so the second slot stays in its column
                // position.
                ppp.setVisibility(View.INVISIBLE);
            }


            // The second slot follows the same pattern as the first but reads secondRank and the
            // third, fourth and fifth fields.
            if (_target.thirdName != null && !_target.thirdName.isEmpty()) {
                LinearLayout bgv2 = itemView.findViewById(R.id.second_item_layout);

                bgv2.setVisibility(View.VISIBLE);

                // The second slot always uses the regular number padding, whatever its rank.
                additionalPadding = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.rank_number_padding);

                LoadingImageView imageView = (LoadingImageView) itemView.findViewById(R.id.second_image);
                loadImage(imageView,_target.thirdImageUrl);

                CustomTerminaTextView rankingNumberText2 = (CustomTerminaTextView) itemView.findViewById(R.id.second_rank_number);
                rankingNumberText2.setVisibility(View.VISIBLE);
                // Zero-based secondRank is shown plus one, so secondRank 1 shows "2".
                rankingNumberText2.setText(Integer.toString(_target.secondRank+1));
                rankingNumberText2.setPadding(additionalPadding, 0, additionalPadding, 0);

                TextView r = itemView.findViewById(R.id.second_staff_height);
                r.setText("\u25cf \u30b9\u30bf\u30c3\u30d5\u8eab\u9577 " + _target.thirdHeight + "cm");

                if (_target.fourthName != null && !_target.fourthName.isEmpty()) {
                    TextView ll = itemView.findViewById(R.id.coordinate_rank_second_goods1_name);
                    ll.setText(_target.fourthLabel);

                    ll = itemView.findViewById(R.id.coordinate_rank_second_goods1_price);
                    if (TextUtils.isEmpty(_target.fourthDiscounted)) {
                        ll.setText(CommonUtils.formatCurrency(Integer.parseInt(_target.fourthPrice)));
                    } else if (_target.fourthRate != null && !_target.fourthRate.isEmpty()) {
                        ll.setText(String.format("%s (%s%%OFF)", _target.fourthDiscounted, _target.fourthRate));
                    } else {
                        ll.setText(CommonUtils.formatCurrency(Integer.parseInt(_target.fourthDiscounted)));
                    }
                }
                else
                {
                    ((TextView) itemView.findViewById(R.id.coordinate_rank_second_goods1_name)).setText("");
                    ((TextView) itemView.findViewById(R.id.coordinate_rank_second_goods1_price)).setText("");
                }

                if (_target.fifthName != null && !_target.fifthName.isEmpty()) {
                    TextView ll = itemView.findViewById(R.id.coordinate_rank_second_goods2_name);
                    ll.setText(_target.fifthLabel);

                    ll = itemView.findViewById(R.id.coordinate_rank_second_goods2_price);
                    if (TextUtils.isEmpty(_target.fifthDiscounted)) {
                        ll.setText(CommonUtils.formatCurrency(Integer.parseInt(_target.fifthPrice)));
                    } else if (_target.fifthRate != null && !_target.fifthRate.isEmpty()) {
                        ll.setText(String.format("%s (%s%%OFF)", _target.fifthDiscounted, _target.fifthRate));
                    } else {
                        ll.setText(CommonUtils.formatCurrency(Integer.parseInt(_target.fifthDiscounted)));
                    }
                }
                else
                {
                    ((TextView) itemView.findViewById(R.id.coordinate_rank_second_goods2_name)).setText("");
                    ((TextView) itemView.findViewById(R.id.coordinate_rank_second_goods2_price)).setText("");
                }

                if (_target.fifthNote !=null && !_target.fifthNote.isEmpty())
                {
                    TextView ml = itemView.findViewById(R.id.coordinate_rank_second_note);
                    ml.setText(_target.fifthNote);
                }
                else
                {
                    ((TextView) itemView.findViewById(R.id.coordinate_rank_second_note)).setText("");
                }

                // This slot gets a PageClickListener, while the first slot gets a
                // FragmentClickListener; both get this holder and the whole entry.
                bgv2.setOnClickListener(new PageClickListener(this,_target));
            }
            else
            {
                // Hidden with space kept, so a row whose entry count is odd still shows its first
                // entry in place.
                ppp2.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Clearing both images before reuse keeps a recycled row from showing the previous entry's
         * picture while the new one loads.
         */
        @Override
        public void recycle() {
            // Null when the inflated layout has no view with this id, hence the check.
            LoadingImageView imageView = (LoadingImageView) itemView.findViewById(R.id.first_image);
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }

            LoadingImageView imageView2 = (LoadingImageView) itemView.findViewById(R.id.second_image);
            if (imageView2 != null) {
                imageView2.setImageDrawable(null);
            }

        }
    }


    /**
     * Empties the three collections and then lets the superclass finalizer run.
     */
    @Override
    public void finalize() throws Throwable {
        items.clear();
        dataMap.clear();
        factories.clear();

        super.finalize();
    }

}
