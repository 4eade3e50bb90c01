/*
 * Builds the rows of a ranking list in a RecyclerView from a list of goods. setItems turns each
 * goods into a ranked row entry, keeps at most 25 entries and refreshes the whole list. Each
 * entry's type code chooses a holder factory, and the holder is then bound with the entry's value
 * and any payload stored for that type. Ranking rows show an image, the rank, the name, a styled
 * price and a favorite toggle. Taps go to listeners that check the fragment's click lock. View
 * types with no factory fall back to a loading-layout holder.
 */
package app.ranking.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.GoodsFavoriteManager;
import app.store.model.Goods;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomTerminaTextView;
import jp.co.rentenor.crewmembersapp.widget.FavoriteSelectImageView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;
import text.LogFormat;

/**
 * Row data lives in items: list order is display order, and each entry's type selects its holder.
 */
public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //  RecyclerView内のアイテムの型
    public enum RankingType {
        INVALID(-1),
        TOTAL_RANKING_LIST(1), // Ranking List
        ;

        /**
         * Numeric code used as the RecyclerView view type and as the key into factories; INVALID's
         * -1 has no factory.
         */
        public final int code;

        RankingType(int code) {
            this.code = code;
        }
    }

    /**
     * Fragment that supplies context, resources and click handling to every holder created here.
     */
    public RenteNorFragment fragment;
    /**
     * Chooses which row layout RankingItemHolder.create inflates.
     */
    public ListType listType = ListType.INVALID;
    /**
     * Display-ordered rows; each entry pairs a RankingType with the value passed to the holder's
     * bind.
     */
    public final ArrayList<TypedEntry> items = new ArrayList<>();
    /**
     * Optional extra object per row type, handed to bind as its second argument; a type with no
     * entry gets null.
     */
    public HashMap<RankingType, Object> payloads = new HashMap<>();
    /**
     * Maps a view type code to the factory that builds its holder; codes absent here get an
     * EmptyHolder.
     */
    public HashMap<Integer, ViewHolderFactory> factories = new HashMap<>();

    /** ViewHolder類のインスタンスを作成するインタフェース */
    public interface ViewHolderFactory {
        /**
         * Called from onCreateViewHolder with the adapter's fragment and list type.
         */
        BindableHolder createHolder(RenteNorFragment fragment, ViewGroup parent, ListType listType);
    }

    /**
     * Registers the ranking row factory under code 1, so ranking entries resolve to
     * RankingItemHolder.
     */
    public RankingAdapter(RenteNorFragment fragment, ListType listType) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        this.fragment = fragment;
        this.listType = listType;
        factories.put(RankingType.TOTAL_RANKING_LIST.code, RankingItemHolder::create);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond items.size() report -1, which onCreateViewHolder maps to
        // EmptyHolder.
        int type = RankingType.INVALID.code;
        if (position < items.size()) {
            type = items.get(position).type.code;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For example, view type 1 finds RankingItemHolder::create, while -1 has no factory and
        // yields a loading cell.
        if (factories.containsKey(viewType)) {
            return factories.get(viewType).createHolder(fragment, parent, listType);
        } else {
            return EmptyHolder.create(fragment, parent);
        }
    }

    /**
     * Raw BindableHolder and TypedEntry types force the unchecked bind call; the entry's value
     * must match the holder type its code created.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BindableHolder) {
            // The bounds check guards positions past items.size(); EmptyHolder binds nothing in
            // either case.
            if (position < items.size()) {
                BindableHolder typedHolder = (BindableHolder) holder;
                TypedEntry entry = items.get(position);
                // For a ranking entry with no stored payload this is null, which
                // RankingItemHolder.bind does not read.
                Object payload = payloads.get(entry.type);
                typedHolder.bind(entry.value, payload);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Lets the holder drop its image drawables when RecyclerView reuses it.
        if (holder instanceof BindableHolder) {
            ((BindableHolder) holder).recycle();
        }
    }

    /**
     * Empties the three collections when the adapter is finalized, then delegates to
     * Object.finalize.
     */
    @Override
    public void finalize() throws Throwable {
        items.clear();
        payloads.clear();
        factories.clear();
        super.finalize();
    }

    /** 型とオブジェクトのペア(エントリ) */
    public class TypedEntry<T> {
        public RankingType type;
        public T value;

        public TypedEntry(RankingType type, T value) {
            this.type = type;
            this.value = value;
        }
    }

    /** RecyclerViewのアイテムの共通処理のためのクラス */
    public abstract static class BindableHolder<T, U> extends RecyclerView.ViewHolder {
        public RenteNorFragment fragment;

        /**
         * The listener argument is not stored; only the view and the fragment are kept.
         */
        public BindableHolder(RenteNorFragment fragment, View itemView, Object listener) {
            super(itemView);
            this.fragment = fragment;
        }

        /** リストのアイテム毎のデータをセットします。 */
        public abstract void bind(T o, U payload);

        /**
         * Called from onViewRecycled to release per-row resources before reuse.
         */
        public abstract void recycle();
    }


    public static class RankingItemHolder extends BindableHolder<RankingItemHolder.RankingItem, RankingItemHolder.ItemMarker> {
        /**
         * Empty payload type; bind receives it but does not read it.
         */
        public static class ItemMarker {}

        /**
         * Plain data for one ranked row, copied from Goods in setItems; a null productId marks a
         * placeholder row.
         */
        public static class RankingItem {
            public String productId;
            public String imageUrl;
            public String name;
            public String description;
            public String price;
            public String salePrice;
            public String discountRate;
            public String badges;
            public int rank;
        }

        /**
         * Inflates row_ranking_list without attaching it to parent and leaves the attaching to
         * RecyclerView; any list type other than TOTAL_RANKING_LIST inflates nothing and leaves
         * itemView null.
         */
        public static RankingItemHolder create(RenteNorFragment fragment, ViewGroup parent, ListType listType) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
            View itemView = null;
            switch (listType) {
                case TOTAL_RANKING_LIST:
                    itemView = inflater.inflate(R.layout.row_ranking_list, parent, false);
                    break;
            }
            return new RankingItemHolder(fragment,itemView);
        }

        public RankingItemHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView, null);
        }

        /**
         * リストのアイテム毎のデータをセットします。
         */
        @Override
        public void bind(RankingItem o, ItemMarker c) {
            // Row container that gets the detail click listener and is made visible for real
            // items.
            View v = itemView.findViewById(R.id.rankingLayout);

            View layout;
            int padding;
            // 1位だけパディングを大きくする
            if (o.rank == 1) {
                padding = this.fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.ranking1_padding);
            } else {
                padding = this.fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.ranking_padding);
            }

            // Rows built from a null Goods keep productId null and show only the no-data layout;
            // both layouts are set on every bind because holders are reused.
            if (o.productId == null) {
                layout = itemView.findViewById(R.id.nodataLayout);
                layout.setVisibility(View.VISIBLE);
                layout = itemView.findViewById(R.id.itemLayout);
                layout.setVisibility(View.GONE);
            } else {
                layout = itemView.findViewById(R.id.nodataLayout);
                layout.setVisibility(View.GONE);
                layout = itemView.findViewById(R.id.itemLayout);
                layout.setVisibility(View.VISIBLE);
                v.setVisibility(View.VISIBLE);

                LoadingImageView pictureImage = (LoadingImageView) itemView.findViewById(R.id.rankingImage);
                pictureImage.findViews();
                // An empty image URL skips loading and only hides the loading indicator.
                if (!TextUtils.isEmpty(o.imageUrl)) {
                    String url = CommonUtils.toImageUrl(o.imageUrl);
                    new ImageLoader(this.fragment).load(url, pictureImage, null);
                } else {
                    pictureImage.setLoadingVisible(false);
                }

                // 順位
                CustomTerminaTextView rankText = itemView.findViewById(R.id.rankText);
                rankText.setVisibility(View.VISIBLE);
                // rank comes from the counter in setItems, so the first non-null goods shows "1".
                rankText.setText(Integer.toString(o.rank));
                // Padding is horizontal only; the rank 1 row gets the larger dimension chosen
                // above.
                rankText.setPadding(padding, 0, padding, 0);

                // 商品名
                TextView productNameText = itemView.findViewById(R.id.productNameText);
                productNameText.setText(o.name);

                // 説明文
                TextView gotoProductDetailText = itemView.findViewById(R.id.gotoProductDetailText);
                gotoProductDetailText.setText(o.description);

                // 金額
                TextView priceText = itemView.findViewById(R.id.priceText);
                // 販売価格
                String priceString;
                int color;

                // Without a sale price the regular price is shown; Integer.parseInt throws
                // NumberFormatException unless price is a plain integer string, e.g. "3980" is
                // formatted while "3,980" fails.
                if (TextUtils.isEmpty(o.salePrice)) {
                    priceString = CommonUtils.formatCurrency(Integer.parseInt(o.price));
                    LogFormat.applyBackgroundColor(this.fragment, R.color.stc_005_primary, priceText);
                    color = this.fragment.getActivity().getResources().getColor(R.color.alert);
                } else {
                    // 割引率記載ある場合
                    if (o.discountRate != null && !o.discountRate.isEmpty()) {
                        // E.g. salePrice "2980" and discountRate "30" give "2980 (30%OFF)", with
                        // the sale price left unformatted.
                        StringBuilder builder = new StringBuilder();
                        builder.append(o.salePrice);
                        builder.append(" (");
                        builder.append(o.discountRate);
                        builder.append("%OFF)");
                        priceString = builder.toString();
                    } else {
                        // With no discount rate the sale price is parsed and formatted like the
                        // regular price, so it must also be a plain integer string.
                        priceString = CommonUtils.formatCurrency(Integer.parseInt(o.salePrice));
                    }
                    // 先行販売を取得
                    String preordered = LogFormat.getString(this.fragment, R.string.pereorder);

                    // badges must be non-null here; a status containing the preorder string gets
                    // the yellow style, and any other sale gets the gray one.
                    if (o.badges.contains(preordered)) {
                        // 先行販売
                        LogFormat.applyBackgroundColor(this.fragment, R.color.stc_006_yellow, priceText);
                        color = LogFormat.getColor(this.fragment, R.color.stc_005_primary);
                    } else {
                        // セール
                        LogFormat.applyBackgroundColor(this.fragment, R.color.stc_005_gray, priceText);
                        color = this.fragment.getActivity().getResources().getColor(R.color.white);
                    }
                }
                // Every branch assigns color, so the text color always matches the background
                // style set for this row.
                priceText.setTextColor(color);
                priceText.setText(priceString);

                boolean isFav;
                // Favorite state comes from the manager's cache as it stands at bind time.
                if (GoodsFavoriteManager.getInstance().findCachedGoods(o.productId) == null) {
                    isFav = false;
                } else {
                    isFav = true;
                }
                // お気に入りボタン
                FavoriteSelectImageView favImageView = itemView.findViewById(R.id.favoriteImageView);
                // The listener keeps this holder so taps reach its fragment; the product id given
                // to the view comes back as goodsId in onSelected.
                favImageView.setSelectListener(o.productId, new FavoriteClickListener(this));
                favImageView.setActivated(isFav);
                favImageView.setVisibility(View.VISIBLE);

                // setOnclick
                v.setOnClickListener(new StoreClickListener(this, o));
            }
        }

        /**
         * リストのアイテムの画像の再生などの終了処理を行います。
         */
        @Override
        public void recycle() {
            // 商品画像
            LoadingImageView rankingImage = itemView.findViewById(R.id.rankingImage);
            // The null checks let this method run on layouts that lack either image view.
            if (rankingImage != null) {
                rankingImage.setImageDrawable(null);
            }
            LoadingImageView couponMarkImage = itemView.findViewById(R.id.couponMarkImage);
            if (couponMarkImage != null) {
                couponMarkImage.setImageDrawable(null);
            }
        }
    }

    /** 空のセルのためのViewHolder */
    public static class EmptyHolder extends BindableHolder<Object, Object> {
        /**
         * Holder for view types with no factory; it shows the loading layout and binds nothing.
         */
        public static EmptyHolder create(RenteNorFragment fragment, ViewGroup parent) {
            View v = LogFormat.inflate(fragment, R.layout.list_item_loading, parent, false);
            return new EmptyHolder(fragment, v);
        }

        public EmptyHolder(RenteNorFragment fragment, View itemView) {
            super(fragment, itemView, null);
        }

        @Override
        public void bind(Object o, Object payload) {
        }

        @Override
        public void recycle() {
        }
    }

    /**
     * Returns a fixed tag string; the click listeners call it on their early-return paths.
     */
    public static String getTag() {
        return "m";
    }
    /** 画面のモード */
    public enum ListType {
        INVALID,
        TOTAL_RANKING_LIST,
    }

    /**
     * Replaces all entries with ranked rows built from result, in list order; a null element still
     * adds a row, but with empty fields and without using up a rank.
     */
    public void setItems(List<Goods> result) {
        RankingType type = RankingType.TOTAL_RANKING_LIST;
        int rank = 1;
        items.clear();

        for (int counter = 0; counter < result.size(); counter++) {
            final RankingItemHolder.RankingItem r = new RankingItemHolder.RankingItem();
            Goods item = result.get(counter);
            if (item != null) {
                r.productId = item.goods;
                r.imageUrl = item.imageUrl;
                r.name = item.genreName;
                r.description = item.brandName;
                r.price = item.price;
                r.salePrice = item.salePrice;
                r.discountRate = item.cutRatio;
                r.badges = item.status;
                r.rank = rank++;
            }
            // A raw TypedEntry is created here, so the value type is not checked against the
            // holder.
            items.add(new TypedEntry(type, r));

            // Counts entries of the ranking type after each add. Every entry here has that type,
            // so the count equals items.size() and the loop stops at 25 rows; e.g. 40 non-null
            // goods yield ranks 1 to 25.
            int countRankingType = 0;
            for (TypedEntry entry : items) {
                if (entry.type == type) {
                    countRankingType++;
                }
            }
            if (countRankingType >= 25) {
                break;
            }
        }
        // 一旦全更新する
        notifyDataSetChanged();
    }
}
