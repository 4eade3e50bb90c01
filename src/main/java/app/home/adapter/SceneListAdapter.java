/*
 * Shows scenes built from promotions in a RecyclerView, with the cell layout chosen by a list
 * mode. setScenes turns each promotion into SceneData wrapped in a SceneItem. The adapter reports
 * each item's type as its view type, creates holders through a factory table keyed by that type,
 * and binds them with the item's data and the per-type entry in sceneStates. setSceneCallback
 * stores a selection callback in that shared state, so cells bound afterwards send taps to it;
 * without one, cells use HomeSceneClickListener. View types without a factory get an empty holder.
 */
package app.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.model.PromotionResponse;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.CustomGothicTextView;
import jp.co.rentenor.crewmembersapp.widget.CustomTerminaTextView;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;
import text.LogFormat;

public class SceneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Backing list for the count, the view types and binding; setScenes clears and rebuilds it.
     */
    public final ArrayList<SceneItem> items = new ArrayList<>();
    /**
     * Per-type state handed to bind. The SCENE entry is a SceneSelectionState created on demand by
     * setSceneCallback; a missing entry gives bind null.
     */
    public HashMap<SceneItemType, Object> sceneStates = new HashMap<>();
    /**
     * Maps a view type id to the factory that builds its holder; the constructor registers only
     * SCENE.
     */
    public HashMap<Integer, SceneViewHolderFactory> viewHolderFactories = new HashMap<>();
    public RenteNorFragment fragment;
    /**
     * Picks the item layout in SceneViewHolder.create and turns on the ten-item cap in setScenes.
     */
    public SceneListMode mode = SceneListMode.INVALID;

    /**
     * typeId is the RecyclerView view type; INVALID (-1) has no factory, so it falls back to the
     * empty holder.
     */
    public enum SceneItemType
    {
        INVALID(-1),
        SCENE(0);

        public final int typeId;
        private SceneItemType(int typeId)
        {
            this.typeId = typeId;
        }
    }

    public class SceneItem<T>
    {
        public T data;
        public SceneItemType type;

        public SceneItem(SceneItemType type, T data)
        {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * onBindViewHolder calls bind through a raw type, so at run time the data and state must match
     * this holder's type arguments or the cast in bind throws ClassCastException.
     */
    public static abstract class BaseSceneViewHolder<T, U> extends RecyclerView.ViewHolder
    {
        public RenteNorFragment fragment;

        public BaseSceneViewHolder(RenteNorFragment fragment, View itemView)
        {
            super(itemView);
            this.fragment = fragment;
        }

        public abstract void bind(T data, U state);
    }

    public static class SceneViewHolder extends BaseSceneViewHolder<SceneViewHolder.SceneData, SceneViewHolder.SceneSelectionState>
    {
        /**
         * One instance is shared by every scene cell, so changing its callback affects cells that
         * are already bound.
         */
        public static class SceneSelectionState
        {
            public OnSceneSelectedListener callback;
        }

        /**
         * Filled by setScenes from one promotion; imageUrl must be non-null because bind calls
         * isEmpty on it.
         */
        public static class SceneData
        {
            public String code;
            public String imageUrl;
            public String title;
            public String subtitle;
            public String description;
            public String note;
        }

        /**
         * The listener class is chosen once per bind: SceneItemClickListener when state carries a
         * callback, otherwise HomeSceneClickListener.
         */
        public void bind(@NonNull SceneData data, @Nullable SceneSelectionState state)
        {
            LoadingImageView image = itemView.findViewById(R.id.scene_image);
            image.findViews();
            // An empty imageUrl gives loading false, so no load starts and the loading indicator
            // stays hidden.
            boolean loading = !data.imageUrl.isEmpty();
            if (loading)
            {
                new ImageLoader(fragment).load(data.imageUrl, image, null);
            }
            image.setLoadingVisible(loading);

            CustomTerminaTextView titleView = itemView.findViewById(R.id.item_title);
            // The null check lets a layout without item_title still bind; the subtitle, comment,
            // note and item_layout views have no such check and must exist.
            if (titleView != null)
            {
                titleView.setText(data.title);
            }
            CustomGothicTextView subtitleView = itemView.findViewById(R.id.item_sub_title);
            subtitleView.setText(data.subtitle);

            CustomGothicTextView description = itemView.findViewById(R.id.item_comment);
            description.setText(data.description);

            CustomGothicTextView note = itemView.findViewById(R.id.item_note_txt);
            note.setText(data.note);

            FrameLayout container = itemView.findViewById(R.id.item_layout);
            if ((state != null) && (state.callback != null))
            {
                container.setOnClickListener(new SceneItemClickListener(this, state, data));
            }
            else
            {
                container.setOnClickListener(new HomeSceneClickListener(this, data));
            }
        }

        public SceneViewHolder(RenteNorFragment fragment, View itemView)
        {
            super(fragment, itemView);
        }

        /**
         * HOME uses the home layout, SCENE_LIST the scene detail layout, and every other mode,
         * PRODUCT_DETAILS and INVALID included, the similar-look layout.
         */
        public static SceneViewHolder create(RenteNorFragment fragment, ViewGroup parent, SceneListMode mode)
        {
            LayoutInflater inflater = LayoutInflater.from(fragment.getContext());

            int layout;
            if (mode == SceneListMode.HOME)
            {
                layout = R.layout.home_frame_scene_list_item;
            }
            else if (mode == SceneListMode.SCENE_LIST)
            {
                layout = R.layout.scene_detail_frame_list_item;
            }
            else
            {
                layout = R.layout.similar_look_frame_list_item;
            }

            // Inflated with attachToRoot false, as RecyclerView adds the view itself.
            View view = inflater.inflate(layout, parent, false);
            return new SceneViewHolder(fragment, view);
        }
    }

    /**
     * Fills positions whose view type has no factory; it binds nothing.
     */
    public static class EmptySceneViewHolder extends BaseSceneViewHolder<Object, Object>
    {
        public EmptySceneViewHolder(RenteNorFragment fragment, View itemView)
        {
            super(fragment, itemView);
        }

        @Override
        public void bind(@NonNull Object data, @Nullable Object state)
        {
        }

        public static EmptySceneViewHolder create(RenteNorFragment fragment, ViewGroup parent)
        {
            View view = LogFormat.inflate(fragment, R.layout.empty_view, parent, false);
            return new EmptySceneViewHolder(fragment, view);
        }
    }

    public static String getTag()
    {
        return "e4";
    }

    public static enum SceneListMode
    {
        INVALID,
        HOME,
        SCENE_LIST,
        PRODUCT_DETAILS
    }

    /**
     * Items start empty until setScenes runs. The method reference fits SceneViewHolderFactory
     * because its parameters match createViewHolder.
     */
    public SceneListAdapter(RenteNorFragment fragment, SceneListMode mode) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        this.fragment = fragment;
        this.mode = mode;

        viewHolderFactories.put(SceneItemType.SCENE.typeId, SceneViewHolder::create);
    }

    /**
     * Empties the three collections before delegating to Object.finalize when the garbage
     * collector finalizes the adapter.
     */
    @Override
    public void finalize() throws Throwable
    {
        items.clear();
        sceneStates.clear();
        viewHolderFactories.clear();
        super.finalize();
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder)
    {
    }

    @Override
    public int getItemViewType(int position)
    {
        // A position past the end reports INVALID (-1), which onCreateViewHolder maps to the empty
        // holder.
        int type = SceneItemType.INVALID.typeId;
        if (position < items.size())
        {
            type = items.get(position).type.typeId;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Holders of other classes and positions past the end are left unbound.
        if (holder instanceof BaseSceneViewHolder)
        {
            BaseSceneViewHolder viewHolder = (BaseSceneViewHolder) holder;
            if (position < items.size())
            {
                SceneItem item = items.get(position);
                // Null unless setSceneCallback has already created state for this type.
                Object state = sceneStates.get(item.type);
                viewHolder.bind(item.data, state);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // viewType comes from getItemViewType: 0 finds SceneViewHolder::create, while -1 or any
        // other value gets the empty holder.
        if (viewHolderFactories.containsKey(viewType))
        {
            return viewHolderFactories.get(viewType).createViewHolder(fragment, parent, mode);
        }
        return EmptySceneViewHolder.create(fragment, parent);
    }

    /**
     * Maps event to code, no to title, title1 to subtitle, title2 to description, summary to note
     * and srcLabel to imageUrl; the list must be non-null.
     */
    public void setScenes(ArrayList<PromotionResponse.Promotion> promotionList)
    {
        items.clear();
        for (PromotionResponse.Promotion promotion : promotionList)
        {
            SceneViewHolder.SceneData data = new SceneViewHolder.SceneData();
            data.code = promotion.event;
            data.title = promotion.no;
            data.subtitle = promotion.title1;
            data.description = promotion.title2;
            data.note = promotion.summary;
            data.imageUrl = promotion.srcLabel;

            SceneItem item = new SceneItem(SceneItemType.SCENE, data);
            items.add(item);
            if (mode == SceneListMode.HOME)
            {
                // Home mode doesn't allow more than 10 items.
                if (10 <= items.size())
                {
                    // The size is checked after adding, so the tenth item is kept before the loop
                    // stops: 15 promotions give 10 items in HOME mode and all 15 in any other
                    // mode.
                    break;
                }
            }
        }
        // The whole list is refreshed because items was cleared and rebuilt.
        notifyDataSetChanged();
    }

    /**
     * Lets each view type supply its own holder; the mode is passed so the scene factory can pick
     * a layout.
     */
    public interface SceneViewHolderFactory
    {
        BaseSceneViewHolder createViewHolder(RenteNorFragment fragment, ViewGroup parent, SceneListMode mode);
    }

    public interface OnSceneSelectedListener
    {
        void onSceneSelected(String code);
    }

    /**
     * Reuses the existing SCENE state, so already bound cells that hold a SceneItemClickListener
     * see the new callback. This method does not rebind, so it should be called before cells are
     * bound for them to pick SceneItemClickListener.
     */
    public void setSceneCallback(OnSceneSelectedListener callback)
    {
        SceneItemType type = SceneItemType.SCENE;
        SceneViewHolder.SceneSelectionState state;

        if (sceneStates.containsKey(type))
        {
            state = (SceneViewHolder.SceneSelectionState) sceneStates.get(type);
        }
        else
        {
            state = new SceneViewHolder.SceneSelectionState();
            sceneStates.put(type, state);
        }
        state.callback = callback;
    }
}
