/*
 * Shows a RecyclerView list whose rows can each have a different kind, chosen per row by the
 * ViewType stored in a MixedItem. getItemViewType turns a row's ViewType into an int code, and
 * onCreateViewHolder looks that code up in the factories map. A code with no factory, such as
 * INVALID, gets an empty cell instead. onBindViewHolder then passes the row's value, plus one
 * payload shared by every row of that ViewType, to the holder's bind. The constructor registers
 * only the HASHTAG factory, so callers fill items and payloads and then trigger a refresh.
 */
package app.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbeza.android.abfsdk.R;

import app.coordinate.model.GenreHashtag;
import text.LogFormat;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;

public class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public RenteNorFragment fragment;

    public interface ItemTag {}

    /**
     * Shows one tag name in a text view. A click listener is attached only when the shared payload
     * carries a non-null tag.
     */
    public static class HashtagViewHolder extends BaseViewHolder<HashtagViewHolder.ItemInfo, HashtagViewHolder.HashtagData> {
        public static HashtagViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            return new HashtagViewHolder(LogFormat.inflate(fragment, com.talbeza.android.abfsdk.R.layout.item_home_recommendation_tags, parent, false));
        }

        public HashtagViewHolder(View view) {
            super(view);
        }

        public static class HashtagData {
            public ItemTag tag;
        }

        public static class ItemInfo {
            public GenreHashtag.GenreEntry info = new GenreHashtag.GenreEntry();
        }

        @Override
        public void bind(HashtagViewHolder.ItemInfo item, HashtagData payload) {
            TextView textView = itemView.findViewById(R.id.text);

            textView.setText(item.info.name);

            if (payload.tag != null) {
                textView.setOnClickListener(new SelectClickListener(this, payload, item));
            }
        }
    }

    public interface ViewHolderFactory {
        BaseViewHolder create(RenteNorFragment fragment, ViewGroup parent);
    }

    /**
     * Fallback holder for any view type code with no registered factory; its bind does nothing.
     */
    public static class EmptyViewHolder extends BaseViewHolder<Object, Object> {
        public static EmptyViewHolder create(RenteNorFragment fragment, ViewGroup parent) {
            return new EmptyViewHolder(LogFormat.inflate(fragment, com.talbeza.android.abfsdk.R.layout.item_home_snap_list_empty_cell, parent, false));
        }

        public EmptyViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Object item, Object payload) {

        }
    }

    public static abstract class BaseViewHolder<T, U> extends RecyclerView.ViewHolder {
        /**
         * Because the constructor is private, only classes nested in MixedListAdapter can extend
         * this holder.
         */
        private BaseViewHolder(View view) {
            super(view);
        }

        public abstract void bind(T item, U payload);
    }

    /**
     * Holds one payload per ViewType, shared by every row of that type rather than stored per row.
     */
    public HashMap<ViewType, Object> payloads = new HashMap<>();
    public HashMap<Integer, ViewHolderFactory> factories = new HashMap<>();

    public MixedListAdapter(RenteNorFragment fragment) {
        this.fragment = fragment;
        factories.put(ViewType.HASHTAG.code, HashtagViewHolder::create);
    }

    public enum ViewType {
        INVALID(-1),
        HASHTAG(0);

        public final int code;

        ViewType(int code) {
            this.code = code;
        }
    }

    /**
     * This is an inner class and not a static one, so each MixedItem must be created through an
     * adapter instance.
     */
    public class MixedItem<T> {
        public ViewType type;
        public T value;
    }

    public ArrayList<MixedItem> items = new ArrayList<>();

    @Override
    public int getItemViewType(int i) {
        // A position past the end of items reports INVALID (-1). onCreateViewHolder has no factory
        // for -1, so it builds an EmptyViewHolder.
        int type = ViewType.INVALID.code;
        if (i < items.size()) {
            type = items.get(i).type.code;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder unsafe, int i) {
        // Holders that are not BaseViewHolder, and positions past the end of items, are left
        // unbound. The bind call uses raw types, so a value of the wrong type fails only inside
        // bind.
        if ((unsafe instanceof BaseViewHolder) && i < items.size()) {
            BaseViewHolder holder = (BaseViewHolder) unsafe;
            MixedItem item = items.get(i);

            Object payload = payloads.get(item.type);
            holder.bind(item.value, payload);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        if (factories.containsKey(i)) {
            holder = factories.get(i).create(fragment, viewGroup);
        } else {
            holder = EmptyViewHolder.create(fragment, viewGroup);
        }
        return holder;
    }
}
