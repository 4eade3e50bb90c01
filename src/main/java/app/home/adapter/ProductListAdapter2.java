/*
 * Drives a sectioned filter screen in a RecyclerView, where each entry of items is one section
 * whose ItemType picks both its view type and its holder. Section order is kept as TITLE, GENDER,
 * CATEGORY, HASHTAG, CONDITIONS: the constructor seeds TITLE, GENDER and CONDITIONS, and
 * setCategoryResults and setGender either update a section in place or insert it at the index
 * offsetOf computes. onCreateViewHolder turns a view type into a holder through the factories map,
 * and onBindViewHolder hands each holder its section data plus the per-type value from
 * valuesByType. The category and hashtag holders each own a nested horizontal adapter that they
 * clear and refill on every bind.
 */
package app.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.coordinate.model.GenreCatalog;
import app.coordinate.model.GenreHashtag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import util.log.Logger;

public class ProductListAdapter2
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Passed to every factory, so holders can inflate layouts with its context and build their
     * nested adapters.
     */
    public RenteNorFragment fragment;
    /**
     * Adapter position equals index in this list. Each ListItem's data is cast by the bind of the
     * holder its type selects, so data must match that holder's view data class.
     */
    public ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Keyed by ItemType.value, the same int getItemViewType returns. A view type with no entry,
     * such as INVALID's -1, falls back to InvalidViewHolder.
     */
    public HashMap<Integer, ViewHolderFactory> factories = new HashMap<>();
    /**
     * Supplies the second argument of bind for every section of a type. A type with no entry binds
     * with null.
     */
    public HashMap<ItemType,Object> valuesByType = new HashMap<>();

    public class ListItem<T>
    {
        public ItemType type;
        public T data;

        public ListItem() {}

        public ListItem(ItemType type, T data)
        {
            this.type = type;
            this.data = data;
        }
    }

    public interface ActionCallback
    {
        void onAction();
    }

    public interface CategoryCallback
    {
        void onCategoryPicked(String name, String categoryTag, String categoryName);
    }

    public interface GenderCallback
    {
        void onGenderPicked(Gender gender);
    }

    public interface HashtagCallback
    {
        void onHashtagPicked(GenreHashtag.GenreEntry item);
    }

    /**
     * Base for every section holder. bind receives the section's data and the value stored for its
     * type in valuesByType, and each subclass casts both to its own types.
     */
    public static abstract class ItemViewHolder<T, U>
            extends RecyclerView.ViewHolder
    {
        public abstract void bind(T data, U action);

        public ItemViewHolder(View view, int type/*unused*/)
        {
            super(view);
        }
    }

    /**
     * Static heading row whose bind has nothing to update.
     */
    public static class TitleViewHolder
            extends ItemViewHolder<Object, Object>
    {
        @Override
        public void bind(Object data, Object action)
        {
        }

        public static TitleViewHolder create(RenteNorFragment fragment, ViewGroup view)
        {
            View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.view_product_list_item_title, view, false);
            return new TitleViewHolder(v);
        }

        public TitleViewHolder(View view)
        {
            super(view, ItemType.TITLE.value);
        }
    }

    /**
     * Shows two toggle buttons whose activated state mirrors GenderViewData.gender.
     */
    public static class GenderViewHolder
            extends ItemViewHolder
    {
        @Override
        public void bind(Object gViewHolder, Object gender)
        {
            GenderViewData genderViewData = (GenderViewData) gViewHolder;
            GenderCallback call = (GenderCallback) gender;

            View manOrWomanMenuGender = this.itemView.findViewById(R.id.btn_select_man);
            View manOrWomanMenuWoman = this.itemView.findViewById(R.id.btn_select_woman);
            // A single listener, given both buttons, the data and the callback, serves taps on
            // either button.
            GenderClickListener listener = new GenderClickListener(this,genderViewData,manOrWomanMenuGender,manOrWomanMenuWoman,call);

            // Exactly one button is activated for MEN or WOMEN. For INVALID or null, neither is
            // activated.
            boolean isChecked = genderViewData.gender == ProductListAdapter2.Gender.MEN;
            manOrWomanMenuGender.setActivated(isChecked);
            isChecked = genderViewData.gender == ProductListAdapter2.Gender.WOMEN;
            manOrWomanMenuWoman.setActivated(isChecked);
            manOrWomanMenuGender.setOnClickListener(listener);
            manOrWomanMenuWoman.setOnClickListener(listener);

        }

        public static GenderViewHolder create(RenteNorFragment fragment, ViewGroup view)
        {
            LayoutInflater mformat = LayoutInflater.from(fragment.getContext());
            View v = mformat.inflate(R.layout.view_product_list_item_select_gender, view, false);
            return new GenderViewHolder(mformat, v);
        }

        public GenderViewHolder(LayoutInflater format, View view)
        {
            super(view, ItemType.GENDER.value);
        }
        public static class GenderViewData
        {
            public ProductListAdapter2.Gender gender;
        }
    }

    /**
     * Lays out the genre catalog as a horizontally scrolling strip of row groups, each holding up
     * to six genres.
     */
    public static class CategoryViewHolder
            extends ItemViewHolder
    {
        /**
         * Created once in the constructor and reused on every bind, which is why bind clears its
         * entries first.
         */
        public CategoryAdapter categoryAdapter;

        @Override
        public void bind(Object cViewData, Object cCallBack)
        {
            ProductListAdapter2.CategoryViewHolder.CategoryViewData categoryViewData = (CategoryViewData) cViewData;
            CategoryCallback callback = (CategoryCallback) cCallBack;

            CategoryAdapter.CategoryRowType rowTypeFirst = CategoryAdapter.CategoryRowType.TYPE_A;
            CategoryAdapter.CategoryRowType rowTypeLast = CategoryAdapter.CategoryRowType.TYPE_B;
            CategoryAdapter.GenderFilter genderMan = CategoryAdapter.GenderFilter.MEN;
            RecyclerView categoryRecyclerView = (RecyclerView) this.itemView.findViewById(R.id.list_content);

            CategoryAdapter.GenderFilter genderFilter = null;
            // Any gender other than MEN, including INVALID and null, selects the WOMEN filter.
            if (categoryViewData.gender != ProductListAdapter2.Gender.MEN) {
                genderFilter = CategoryAdapter.GenderFilter.WOMEN;
            } else {
                genderFilter = genderMan;
            }

            // Maximum genres per row group before a new group starts.
            int columns = 6;

            CategoryAdapter catAdapter = this.categoryAdapter;
            GenreCatalog catalog = categoryViewData.categories;
            CategoryAdapter.CategoryRowType spacerType = CategoryAdapter.CategoryRowType.SPACER;
            // Starting from INVALID makes the first group TYPE_A, after which groups alternate B,
            // A, B and so on.
            CategoryAdapter.CategoryRowType type = CategoryAdapter.CategoryRowType.INVALID;
            catAdapter.entries.clear();
            // 先頭にスペーサーを追加
            catAdapter.entries.add(catAdapter.new Row(spacerType, null));

            // genreCatalogのgenresの数でループ
            int spacerCount = 0;
            CategoryAdapter.CategoryRows.CategoryRowGroup rowGroup = null;
            // Example with 14 genres: groups of 6, 6 and 2 get types A, B and A, giving entries
            // spacer, A, B, A, spacer, five rows in all.
            for (GenreCatalog.GenreCategory category : catalog.genres) {

                // 新しい行ごとにTYPE_AとTYPE_Bを交互に使う
                if (rowGroup == null) {
                    rowGroup = new CategoryAdapter.CategoryRows.CategoryRowGroup();
                    if (type == rowTypeFirst) {
                        type = rowTypeLast;
                    } else {
                        type = rowTypeFirst;
                    }
                }
                CategoryAdapter.CategoryRows.CategoryRowItem item = new CategoryAdapter.CategoryRows.CategoryRowItem();
                item.description = category.genre;
                item.title = category.name;
                // Men's image for the MEN filter, otherwise the women's image.
                String imgUrl = category.mensImgUrl;
                if (genderFilter != genderMan) {
                    imgUrl = category.womensImgUrl;
                }
                item.imageUrl = imgUrl;
                rowGroup.items.add(item);
                spacerCount++;
                // A group is flushed to entries as soon as it holds six genres, then the next
                // genre starts a new group.
                if (columns <= spacerCount) {
                    catAdapter.entries.add(catAdapter.new Row(type, rowGroup));
                    spacerCount = 0;
                    rowGroup = null;
                }
            }
            // 行の追加
            if (rowGroup != null) {
                catAdapter.entries.add(catAdapter.new Row(type, rowGroup));
            }
            // スペーサーの追加
            catAdapter.entries.add(catAdapter.new Row(spacerType, null));

            // 行の性別フィルタを設定
            CategoryAdapter.CategoryRows.CategoryRowBinding catRowBinding;
            // typeData must already hold a CategoryRowBinding for both TYPE_A and TYPE_B. Both get
            // the same filter so alternating rows show the same gender's images.
            catRowBinding = (CategoryAdapter.CategoryRows.CategoryRowBinding) catAdapter.typeData.get(rowTypeFirst);
            catRowBinding.gender = genderFilter;
            catRowBinding = (CategoryAdapter.CategoryRows.CategoryRowBinding) catAdapter.typeData.get(rowTypeLast);
            catRowBinding.gender = genderFilter;

            // Notified only after both the entries and the bindings are updated, so rows bind with
            // the new filter.
            catAdapter.notifyDataSetChanged();

            // With a null callback, listeners set by an earlier bind stay on the bindings.
            if (callback != null) {
                SelectionHolder listener = new SelectionHolder(this, callback);
                CategoryAdapter.CategoryRows.CategoryRowBinding catRowBinding1;
                catRowBinding1 = (CategoryAdapter.CategoryRows.CategoryRowBinding) this.categoryAdapter.typeData.get(rowTypeFirst);
                catRowBinding1.listener = listener;
                catRowBinding1 = (CategoryAdapter.CategoryRows.CategoryRowBinding) this.categoryAdapter.typeData.get(rowTypeLast);
                catRowBinding1.listener = listener;
            }

            // A single horizontal span, so the row groups scroll sideways one after another.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            categoryRecyclerView.setLayoutManager(layoutManager);
            categoryRecyclerView.setAdapter(this.categoryAdapter);
            categoryRecyclerView.setAnimation(null);
        }

        public static CategoryViewHolder create(RenteNorFragment fragment, ViewGroup view)
        {
            View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.view_product_list_item_category, view, false);

            return new CategoryViewHolder(fragment, v);
        }
        public CategoryViewHolder(RenteNorFragment fragment, View view)
        {
            super(view, ItemType.CATEGORY.value);
            this.categoryAdapter = new CategoryAdapter(fragment);
        }

        public static class CategoryViewData
        {
            public ProductListAdapter2.Gender gender;
            public GenreCatalog categories;
        }
    }

    /**
     * Lays out the hashtag entries in a three-row horizontal grid backed by a reused
     * MixedListAdapter.
     */
    public static class HashtagViewHolder
            extends ItemViewHolder
    {
        public MixedListAdapter tagAdapter;

        @Override
        public void bind(Object hashViewData, Object hashCallback)
        {
            ProductListAdapter2.HashtagViewHolder.HashtagViewData viewData = (ProductListAdapter2.HashtagViewHolder.HashtagViewData)hashViewData;
            ProductListAdapter2.HashtagCallback callback = (ProductListAdapter2.HashtagCallback) hashCallback;

            MixedListAdapter.ViewType type = MixedListAdapter.ViewType.HASHTAG;
            RecyclerView hashtagRecyclerView = (RecyclerView)this.itemView.findViewById(R.id.list_content);
            MixedListAdapter adapter = this.tagAdapter;
            GenreHashtag tag = viewData.group;

            // Cleared first because the same adapter is refilled on every bind.
            adapter.items.clear();
            for (GenreHashtag.GenreEntry genreEntry : tag.genres) {
                MixedListAdapter.MixedItem row = adapter.new MixedItem<>();
                MixedListAdapter.HashtagViewHolder.ItemInfo tagItem = new MixedListAdapter.HashtagViewHolder.ItemInfo();
                // 表示用のエントリにコピー
                GenreHashtag.GenreEntry copy = tagItem.info;
                copy.genre = genreEntry.genre;
                copy.name = genreEntry.name;
                row.value = tagItem;
                row.type = type;
                adapter.items.add(row);
            }
            adapter.notifyDataSetChanged();

            // The HASHTAG payload is replaced only when a callback exists. Otherwise the payload
            // from an earlier bind stays in place.
            if (callback != null) {
                ValueHolder hashtagClickListener = new ValueHolder(this, callback);
                MixedListAdapter.HashtagViewHolder.HashtagData binding = new MixedListAdapter.HashtagViewHolder.HashtagData();
                binding.tag = hashtagClickListener;
                this.tagAdapter.payloads.put(type, binding);
            }

            // Three horizontal spans lay the tags out three rows high, scrolling sideways.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
            hashtagRecyclerView.setLayoutManager(layoutManager);
            hashtagRecyclerView.setAdapter(this.tagAdapter);
            hashtagRecyclerView.setAnimation(null);
        }

        public static HashtagViewHolder create(RenteNorFragment fragment, ViewGroup view)
        {
            View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.view_product_list_item_hashtag, view, false);
            return new HashtagViewHolder(v, fragment);
        }

        public HashtagViewHolder(View view, RenteNorFragment fragment)
        {
            super(view, ItemType.HASHTAG.value);
            this.tagAdapter = new MixedListAdapter(fragment);
        }

        public static class HashtagViewData
        {
            public GenreHashtag group;
        }
    }

    /**
     * Makes the whole row clickable, with the tap handled through the ActionCallback taken from
     * valuesByType.
     */
    public static class ConditionViewHolder
            extends ItemViewHolder
    {
        @Override
        public void bind(Object viewHolder, Object call)
        {
            ProductListAdapter2.ActionCallback callback = (ProductListAdapter2.ActionCallback)call;
            ActionClickListener2 listener = new ActionClickListener2(this,callback);
            this.itemView.setOnClickListener(listener);

        }

        public static ConditionViewHolder create(RenteNorFragment fragment, ViewGroup view)
        {
            View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.view_product_list_item_conditions, view, false);
            return new ConditionViewHolder(v);
        }

        public ConditionViewHolder(View view)
        {
            super(view, ItemType.CONDITIONS.value);
        }

    }

    /**
     * Fallback for any view type without a factory, and for positions past the end of items.
     */
    public static class InvalidViewHolder
            extends ItemViewHolder<Object, Object>
    {
        @Override
        public void bind(Object viewHolder, Object action)
        {
        }

        public static InvalidViewHolder create(RenteNorFragment fragment, ViewGroup view)
        {
            View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.view_product_list_item_invalid, view, false);
            return new InvalidViewHolder(v);
        }

        public InvalidViewHolder(View view)
        {
            super(view, ItemType.INVALID.value);
        }
    }

    /**
     * INVALID activates neither gender button and gives the WOMEN filter in the category section.
     */
    public enum Gender {
        INVALID,
        MEN,
        WOMEN
    }

    /**
     * value is both the RecyclerView view type and the factories key. TITLE through CONDITIONS
     * follow the display order that offsetOf counts.
     */
    public enum ItemType
    {
        INVALID(-1),
        TITLE(0),
        GENDER(1),
        CATEGORY(2),
        HASHTAG(3),
        CONDITIONS(4);

        public final int value;

        ItemType(int value)
        {
            this.value = value;
        }
    }

    public interface ViewHolderFactory
    {
        ItemViewHolder create(RenteNorFragment fragment, ViewGroup view);
    }

    /**
     * Starts with TITLE at 0, GENDER preset to MEN at 1 and CONDITIONS at 2. CATEGORY is inserted
     * later by setCategoryResults. Factories are registered for five types, with none for INVALID.
     */
    public ProductListAdapter2(RenteNorFragment fragment)
    {
        super();
        this.fragment = fragment;

        ListItem item1 = new ListItem<>(ItemType.TITLE, null);
        this.items.add(item1);

        GenderViewHolder.GenderViewData genderViewData = new GenderViewHolder.GenderViewData();
        genderViewData.gender = ProductListAdapter2.Gender.MEN;
        ListItem item2 = new ListItem<>(ItemType.GENDER, genderViewData);
        this.items.add(item2);

        ListItem item3 = new ListItem<>(ItemType.CONDITIONS, null);
        this.items.add(item3);

        this.factories.put(ItemType.TITLE.value, TitleViewHolder::create);
        this.factories.put(ItemType.GENDER.value, GenderViewHolder::create);
        this.factories.put(ItemType.CATEGORY.value, CategoryViewHolder::create);
        this.factories.put(ItemType.HASHTAG.value, HashtagViewHolder::create);
        this.factories.put(ItemType.CONDITIONS.value, ConditionViewHolder::create);

        this.notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position)
    {
        // Positions at or beyond items.size() report INVALID, which onCreateViewHolder maps to
        // InvalidViewHolder.
        int type = ItemType.INVALID.value;
        if (position < this.items.size()) {
            type = this.items.get(position).type.value;
        }
        return type;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // Skips binding for holders outside the ItemViewHolder hierarchy and for stale positions
        // beyond the list.
        if (viewHolder instanceof ItemViewHolder
                && position < this.items.size()) {
            ItemViewHolder<Object, Object> itemViewHolder = (ItemViewHolder<Object, Object>) viewHolder;
            ListItem<Object> item = this.items.get(position);
            // Holders bound for the same type share one value from valuesByType, so every section
            // of a type gets the same callback.
            itemViewHolder.bind(item.data, this.valuesByType.get(item.type));

        }
    }

    @Override
    public void finalize() throws Throwable {
        this.factories.clear();
        this.items.clear();
        this.valuesByType.clear();
        super.finalize();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewHolder)
    {
        // containsKey is checked first so an unknown view type gets an InvalidViewHolder instead
        // of a failed lookup.
        if (this.factories.containsKey(viewHolder)) {
            ViewHolderFactory factory = this.factories.get(viewHolder);
            return factory.create(this.fragment,view);
        }
        return InvalidViewHolder.create(this.fragment, view);
    }

    /**
     * Linear scan that counts entries whose type is the same enum constant.
     */
    public final int countOf(ItemType type)
    {
        int count = 0;
        Iterator<ListItem> it = this.items.iterator();
        while (it.hasNext()) {
            ListItem item = it.next();
            if (item.type==type) {
                count++;
            }
        }
        return count;
    }

    // 各セクションの表示順に合わせた挿入位置
    public final int offsetOf(ItemType type)
    {
        // The insertion index is the count of sections of all types that come earlier in display
        // order. With the initial TITLE, GENDER, CONDITIONS, offsetOf(CATEGORY) is 1 + 1 = 2,
        // placing it before CONDITIONS.
        int offs = 0;
        // TITLE and INVALID have no case and insert at 0.
        switch (type) {
            case GENDER:
                offs = 0 + countOf(ItemType.TITLE);

                break;
            case CATEGORY:
                offs = 0 + countOf(ItemType.GENDER) + countOf(ItemType.TITLE);

                break;
            case HASHTAG:
                offs = countOf(ItemType.CATEGORY);
                offs += countOf(ItemType.GENDER);
                offs += countOf(ItemType.TITLE);
                break;
            case CONDITIONS:
                offs = countOf(ItemType.HASHTAG);
                offs += countOf(ItemType.CATEGORY);
                offs += countOf(ItemType.GENDER);
                offs += countOf(ItemType.TITLE);
                break;
        }
        return offs;
    }
    /**
     * Returns the first position holding the type, or Integer.MAX_VALUE when none does, which
     * callers test as "not present".
     */
    public final int indexOf(ItemType type)
    {
        int index = Integer.MAX_VALUE;
        int count = 0;
        while (true) {
            if (count >= this.items.size()) {
                break;
            }
            if (this.items.get(count).type == type) {
                index = count;
                break;
            }
            count++;
        }
        return index;

    }

    /**
     * Updates the CATEGORY section in place, or inserts it at offsetOf(CATEGORY) when absent. A
     * null or empty catalog leaves the list untouched, so an existing section keeps its old data.
     */
    public void setCategoryResults(Gender gender, GenreCatalog catalog)
    {
        CategoryViewHolder.CategoryViewData categoryViewData;
        ItemType type = ItemType.CATEGORY;
        Logger.log("p4", "");

        if (catalog != null && !catalog.genres.isEmpty()) {
            int index = indexOf(type);
            ListItem listItem;
            if (index != Integer.MAX_VALUE) {
                listItem = this.items.get(index);
                categoryViewData = (CategoryViewHolder.CategoryViewData)listItem.data;
            } else {
                listItem = new ListItem();
                categoryViewData = new CategoryViewHolder.CategoryViewData();
                listItem.data = categoryViewData;
                listItem.type = type;
                index = offsetOf(type);
                this.items.add(index, listItem);
                // A new section is first announced as inserted and then, after its fields are set,
                // as changed at the same index.
                this.notifyItemInserted(index);
            }


            categoryViewData.gender = gender;
            // The catalog is stored by reference and read again on the next bind of the category
            // holder.
            categoryViewData.categories = catalog;

            this.notifyItemChanged(index);
        }
    }

    /**
     * Same update-or-insert pattern as setCategoryResults, but with no precondition, so any gender
     * value, including INVALID, is stored.
     */
    public void setGender(Gender gender)
    {
        GenderViewHolder.GenderViewData genderViewData;
        ItemType type = ItemType.GENDER;
        Logger.log("p4", "");

        int index = indexOf(type);
        ListItem listItem;
        if (index != Integer.MAX_VALUE) {
            listItem = this.items.get(index);
            genderViewData = (GenderViewHolder.GenderViewData)listItem.data;
        } else {
            listItem = new ListItem();
            genderViewData = new GenderViewHolder.GenderViewData();
            listItem.data = genderViewData;
            listItem.type = type;

            index = offsetOf(type);
            this.items.add(index,listItem);
            this.notifyItemInserted(index);

        }
        // Mutates the data object already held by the list entry, so notifyItemChanged makes the
        // holder rebind with the new value.
        genderViewData.gender = gender;

        this.notifyItemChanged(index);
    }
}
