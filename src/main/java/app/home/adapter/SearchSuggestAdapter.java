/*
 * Feeds a RecyclerView with rows kept in four ordered sections: header, search keys, suggestions
 * and footer. Each row carries an ItemType whose code doubles as the view type. onCreateViewHolder
 * picks a holder factory from a map keyed by that code and falls back to an empty holder.
 * onBindViewHolder gives each holder the row's data plus the shared per-type object stored in the
 * payloads map. The constructor seeds one header row and one footer row, and addSearchKey uses
 * indexOfType to find where each new search-key row goes from the current section counts.
 */
package app.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.widget.SearchKeyItem;

public class SearchSuggestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The code of each constant is used as the RecyclerView view type; INVALID is what positions
     * past the end report, and since it has no factory it gets an EmptyHolder.
     */
    public enum ItemType {
        INVALID(-1),
        HEADER(0),
        SEARCH_KEY(1),
        SUGGEST(2),
        FOOTER(3);
        public final int code;
        ItemType(int code) { this.code = code;}
    }

    /**
     * T is the row data taken from Item.data and U is the object from the adapter's payloads map
     * for that row's type, which is null when none is registered; the private constructor lets
     * only classes nested in this adapter extend it.
     */
    public static abstract class ItemHolder<T,U> extends RecyclerView.ViewHolder {
        private ItemHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(T data, U payload);
    }

    /**
     * Has the same shape as the holders' static create methods, so those can be stored in the
     * factories map as method references.
     */
    public interface HolderFactory {
        ItemHolder create(LayoutInflater inflater, ViewGroup group);
    }

    public interface SearchKeyPayload {}

    public interface SuggestPayload {}

    public class Item<T> {
        public ItemType type;
        public T data;

        public Item(ItemType type, T data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Fallback for view types with no registered factory; it inflates the footer layout and binds
     * nothing.
     */
    public static class EmptyHolder extends ItemHolder<Object, Object> {

        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static EmptyHolder create(LayoutInflater inflater, ViewGroup group) {
            View v = inflater.inflate(R.layout.search_suggest_footer, group, false);
            return new EmptyHolder(v);
        }

        @Override
        public void bind(Object data, Object payload) {
            /*
             * nop
             */
        }
    }

    /**
     * Registered under both the HEADER and FOOTER codes, so both rows inflate the header layout;
     * the rows the constructor adds carry null data.
     */
    public static class HeaderFooterHolder extends ItemHolder<Integer, Object> {
        public HeaderFooterHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static HeaderFooterHolder create(LayoutInflater inflater, ViewGroup group) {
            View v = inflater.inflate(R.layout.search_suggest_header, group, false);
            return new HeaderFooterHolder(v);
        }

        @Override
        public void bind(Integer data, Object payload) {

        }
    }

    public static class SearchKeyHolder extends ItemHolder<SearchKeyHolder.SearchKeyEntry, SearchKeyHolder.SearchKeyDetail> {

        public static class SearchKeyEntry {
            public SearchKeyItem item;
        }

        public static class SearchKeyDetail {
            public SearchKeyPayload payload;
        }

        public SearchKeyHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static SearchKeyHolder create(LayoutInflater inflater, ViewGroup group) {
            View v = inflater.inflate(R.layout.search_keys_suggest_entry, group, false);
            return new SearchKeyHolder(v);
        }

        /**
         * The add button gets a click listener only when a SearchKeyPayload has been put into
         * payloads under SEARCH_KEY.
         */
        @Override
        public void bind(SearchKeyEntry data, SearchKeyDetail payload) {
            TextView v;

            v = itemView.findViewById(R.id.text);
            v.setText(data.item.name);

            if (payload != null && payload.payload != null) {
                itemView.findViewById(R.id.add).setOnClickListener(new SearchKeyClickListener(this, payload, data));
            }
        }
    }

    public static class SuggestHolder extends ItemHolder<SuggestHolder.SuggestEntry, SuggestHolder.SuggestDetail>  {
        public static class SuggestEntry {
            public SearchResponse.Suggest suggestion;
        }

        public static class SuggestDetail {
            public SuggestPayload payload;
        }

        public SuggestHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static SuggestHolder create(LayoutInflater inflater, ViewGroup group) {
            View v = inflater.inflate(R.layout.search_key_suggest_entry, group, false);
            return new SuggestHolder(v);
        }

        /**
         * As with search keys, the add button gets a listener only when a SuggestPayload is stored
         * under SUGGEST.
         */
        @Override
        public void bind(SuggestEntry data, SuggestDetail payload) {
            TextView v;

            v = itemView.findViewById(R.id.text);
            v.setText(data.suggestion.name);

            if (payload != null && payload.payload != null) {
                itemView.findViewById(R.id.add).setOnClickListener(new SearchFilterClickListener(this, payload, data));
            }
        }
    }

    /**
     * Rows in display order: header, search keys, suggestions, footer; indexOfType relies on this
     * order to compute insert positions.
     */
    public ArrayList<Item> items = new ArrayList<>();
    /**
     * One object per item type, passed to bind for every row of that type; a type with no entry
     * binds with null.
     */
    public HashMap<ItemType, Object> payloads = new HashMap<>();
    public LayoutInflater inflater;
    /**
     * Maps view-type codes to holder factories; codes not present fall back to EmptyHolder in
     * onCreateViewHolder.
     */
    public HashMap<Integer, HolderFactory> factories = new HashMap<>();

    public SearchSuggestAdapter(LayoutInflater inflater) {
        super();
        ItemType newKeyType = ItemType.SEARCH_KEY;
        ItemType newSuggestType = ItemType.SUGGEST;
        ItemType header = ItemType.HEADER;
        ItemType footer = ItemType.FOOTER;

        this.inflater = inflater;
        factories.put(header.code, HeaderFooterHolder::create);
        factories.put(footer.code, HeaderFooterHolder::create);
        factories.put(newKeyType.code, SearchKeyHolder::create);
        factories.put(newSuggestType.code, SuggestHolder::create);

        // The list starts as [HEADER, FOOTER], so getItemCount is 2 before any key is added.
        items.add(new Item(header, null));
        items.add(new Item(footer, null));
    }

    /**
     * Scans every row, so each call is linear in the list size.
     */
    public final int countOfType(ItemType type) {
        int result = 0;
        for (Item item: items) {
            if (item.type == type)
                result++;
        }
        return result;
    }

    // Position where the section of the given type begins: the number of rows in the sections before it.
    public final int indexOfType(ItemType type) {
        // The cases fall through, each adding the size of one earlier section; with rows [HEADER,
        // KEY, KEY, SUGGEST, FOOTER], FOOTER gives 1 + 2 + 1 = 4. HEADER and INVALID match no case
        // and give 0.
        int result = 0;
        switch (type) {
            case FOOTER:
                result += countOfType(ItemType.SUGGEST);
            case SUGGEST: // fall through
                result += countOfType(ItemType.SEARCH_KEY);
            case SEARCH_KEY: // fall through
                result += countOfType(ItemType.HEADER);
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report INVALID (-1).
        int result = ItemType.INVALID.code;
        if (position < items.size()) {
            result = items.get(position).type.code;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The bind call is unchecked, so a stored payload of the wrong class for its type fails
        // with a ClassCastException inside bind.
        if (holder instanceof ItemHolder && position < items.size()) {
            ItemHolder h = (ItemHolder) holder;
            Item entry = items.get(position);
            Object detail = payloads.get(entry.type);
            h.bind(entry.data, detail);
        }
    }

    @Override
    public void finalize() throws Throwable {
        factories.clear();
        items.clear();
        payloads.clear();
        super.finalize();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret;
        // The containsKey check keeps an unknown code such as INVALID from reaching a null
        // factory.
        if (factories.containsKey(viewType))
            ret = factories.get(viewType).create(this.inflater, parent);
        else
            ret = EmptyHolder.create(this.inflater, parent);
        return ret;
    }

    public void addSearchKey(SearchKeyItem item) {
        // The first suggestion's index is just past the last search key, so keys stay in insertion
        // order; with [HEADER, FOOTER] the first key goes to position 1.
        int index = indexOfType(ItemType.SUGGEST);
        SearchKeyHolder.SearchKeyEntry entry = new SearchKeyHolder.SearchKeyEntry();
        entry.item = item;
        items.add(index, new Item(ItemType.SEARCH_KEY, entry));
        // The list must already hold the new row when this is called, since RecyclerView asks for
        // the row at that index.
        notifyItemInserted(index);
    }
}
