/*
 * Lays out a staff page in a staggered grid as a sequence of typed items: a leading spacer, a
 * staff profile card, coordinate cards and a footer. The constructor registers one holder factory
 * per type and seeds the list with a single SPACE item; callers add the other items to items
 * directly. getItemViewType returns the item's type code, onCreateViewHolder picks the matching
 * factory, and onBindViewHolder hands the item's data and its type's entry in staffStates to bind.
 * Recycled holders drop their images through recycle, and countItems with countBefore give how
 * many items a type has and where its run starts.
 */
package app.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.coordinate.model.StaffCoordinates;
import app.data.StaffListManager;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.activity.home.StaffDetailsFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;
import text.LogFormat;

public class StaffListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * List order is display order; getItemViewType and onBindViewHolder index it directly, so
     * every position RecyclerView asks for must exist.
     */
    public ArrayList<StaffItem> items = new ArrayList<>();
    /**
     * Per-type state handed to bind; none of the holders here reads it, and a missing entry gives
     * null.
     */
    public HashMap<StaffItemType, Object> staffStates = new HashMap<>();
    public HashMap<Integer, StaffViewHolderFactory> viewHolderFactories = new HashMap<>();
    public RenteNorFragment fragment;
    /**
     * Created once from the fragment's context in the constructor and passed to every factory.
     */
    public LayoutInflater inflater;

    /**
     * code is the RecyclerView view type; INVALID (-1) has no factory and falls back to the empty
     * holder.
     */
    public enum StaffItemType
    {
        INVALID(-1),
        SPACE(0),
        STAFF_PROFILE(1),
        STAFF_DETAILS_LIST(2),
        FOOTER_SPACE(3);

        public final int code;
        StaffItemType(int code) {
            this.code = code;
        }
    }

    /**
     * The data must match what its type's holder binds: an Integer or null for SPACE and
     * FOOTER_SPACE, StaffProfileData for STAFF_PROFILE, and StaffDetailsData for
     * STAFF_DETAILS_LIST. Otherwise the raw bind call throws ClassCastException.
     */
    public class StaffItem<T>
    {
       public StaffItemType type;
       public T data;

       public StaffItem() {
       }

       public StaffItem(StaffItemType type) {
           this.type = type;
       }
   }

    /**
     * bind fills the view from the item data, and recycle is called from onViewRecycled when
     * RecyclerView recycles the view.
     */
    public static abstract class BaseStaffViewHolder<T, U> extends RecyclerView.ViewHolder
    {
        public BaseStaffViewHolder(View itemView)
        {
            super(itemView);
        }
        public abstract void bind(T data, U state);
        public abstract void recycle();
    }

    public static class SpacerViewHolder extends BaseStaffViewHolder<Integer, Object>
    {
        @Override
        public void recycle()
        {

        }

        public SpacerViewHolder(View itemView)
        {
            super(itemView);
        }

        public static SpacerViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent)
        {
            View view = inflater.inflate(R.layout.spacer_view_item, parent, false);
            return new SpacerViewHolder(view);
        }

        /**
         * The size is not used. The full span makes the spacer cover every column, and the cast
         * requires a StaggeredGridLayoutManager on the RecyclerView.
         */
        @Override
        public void bind(@NonNull Integer size, @Nullable Object state)
        {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    /**
     * Reuses the spacer's full-span bind with the footer layout and is registered for FOOTER_SPACE
     * through create2.
     */
    public static class FooterViewHolder extends SpacerViewHolder
    {
        public FooterViewHolder(View itemView)
        {
            super(itemView);
        }

        public static FooterViewHolder create2(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent)
        {
            View view = inflater.inflate(R.layout.store_detail_fragment_footer, parent, false);
            return new FooterViewHolder(view);
        }
    }

    /**
     * Placeholder for view types without a factory; it binds and recycles nothing.
     */
    public static class EmptyStaffViewHolder extends BaseStaffViewHolder<Object, Object>
    {
        public EmptyStaffViewHolder(View itemView)
        {
            super(itemView);
        }

        @Override
        public void recycle()
        {

        }

        @Override
        public void bind(Object data, Object state)
        {

        }

        public static EmptyStaffViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent)
        {
            View view = inflater.inflate(R.layout.empty_view, parent, false);
            return new EmptyStaffViewHolder(view);
        }
    }

    public static class StaffProfileViewHolder extends BaseStaffViewHolder<StaffProfileViewHolder.StaffProfileData, Object>
    {
        /**
         * Used for image loading, string lookups and the StaffDetailsFragment check.
         */
        public RenteNorFragment fragment;

        // Shown on the staff details screen (unless its flag is set) for staff known to the manager.
        public final void bindStaffDetailsVisibility(StaffCoordinates.StaffDetail data)
        {
            // Starting from GONE makes every bind set the reserve button one way or the other, so
            // a reused view never keeps the previous result. It shows only on a
            // StaffDetailsFragment without fromPersonalStylist, for staff that StaffListManager
            // contains.
            int visibility = View.GONE;
            if ((fragment instanceof StaffDetailsFragment) &&
                    (!((StaffDetailsFragment) fragment).fromPersonalStylist))
            {
                StaffListManager manager = StaffListManager.getInstance();
                if (manager.containsStaff(data.staff))
                {
                    visibility = View.VISIBLE;
                }
            }
            itemView.findViewById(R.id.reserve_btn).setVisibility(visibility);
        }

        /**
         * Sets gone_favorite_staff visible only when StaffListManager contains this staff member
         * and GONE otherwise; refresh calls it alone to update a card that is already bound.
         */
        public final void bindFavoriteVisibility(@NonNull StaffCoordinates.StaffDetail data)
        {
            StaffListManager manager = StaffListManager.getInstance();
            int favoriteVisible = View.GONE;
            if (manager.containsStaff(data.staff))
            {
                favoriteVisible = View.VISIBLE;
            }
            itemView.findViewById(R.id.gone_favorite_staff).setVisibility(favoriteVisible);
        }

        public static class StaffProfileData
        {
            public StaffCoordinates.StaffDetail data;
        }

        /**
         * A null item hides the whole card, after the full span has already been set. A non-null
         * item needs a non-null gender, because a switch on a null String throws
         * NullPointerException.
         */
        public void bind(StaffProfileData data, Object state)
        {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            if (data == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            TextView titleView;
            TextView textView;
            LinearLayout view;

            LoadingImageView image = itemView.findViewById(R.id.product_image);
            image.findViews();
            image.setImageScaleType(ImageView.ScaleType.FIT_XY);
            image.setEmptyTextSize(R.dimen.loading_empty_text_size_middle);
            boolean success = false;
            // An empty or null iconImage starts no load and leaves the loading indicator hidden;
            // the image is drawn circular either way.
            if (!TextUtils.isEmpty(data.data.iconImage))
            {
                new ImageLoader(fragment).load(data.data.iconImage, image, null);
                success = true;
            }
            image.setCircleView(1.0f);
            image.setLoadingVisible(success);

            bindFavoriteVisibility(data.data);

            textView = itemView.findViewById(R.id.store_title);
            if (textView != null)
            {
                String detail;
                String staffProfile = data.data.storeName;
                String staffHeight = LogFormat.concat(data.data.height, "cm");
                // Gender "1" or "2" puts the male or female string between separators, and any
                // other value, the empty string included, leaves a single " / " between the store
                // name and the height text.
                switch (data.data.gender)
                {
                    case "1":
                        detail = LogFormat.newBuilder(" / ").append(fragment.getString(R.string.text_male)).append(" / ").toString();
                        break;
                    case "2":
                        detail = LogFormat.newBuilder(" / ").append(fragment.getString(R.string.text_female)).append(" / ").toString();
                        break;
                    default:
                        detail = " / ";
                        break;
                }
                textView.setText(String.format("%s%s%s", staffProfile, detail, staffHeight));
            }
            else
            {
                textView.setVisibility(View.INVISIBLE);
            }

            titleView = itemView.findViewById(R.id.staff_name_txt);
            if (titleView != null)
            {
                // An empty or null name leaves the view's current text unchanged.
                if (!TextUtils.isEmpty(data.data.staffName))
                {
                    titleView.setText(data.data.staffName);
                }
            }

            view = itemView.findViewById(R.id.instagram_view);
            TextView instagramDisplayName = itemView.findViewById(R.id.instagram_name_txt);
            // The Instagram row shows only when both account and display name are non-empty; a tap
            // on its layout goes to StaffInstagramClickListener.
            if ((!TextUtils.isEmpty(data.data.instagramAccount)) && (!TextUtils.isEmpty(data.data.instagramDisplayName)) && (view != null))
            {
                view.setVisibility(View.VISIBLE);
                instagramDisplayName.setText(data.data.instagramDisplayName);

                LinearLayout instagramLayout = itemView.findViewById(R.id.instagram_layout);
                instagramLayout.setOnClickListener(new StaffInstagramClickListener(this, data));
            }
            else
            {
                view.setVisibility(View.INVISIBLE);
            }

            textView = itemView.findViewById(R.id.profile_txt);
            if (TextUtils.isEmpty(data.data.profile))
            {
                textView.setVisibility(View.GONE);
            }
            else
            {
                textView.setVisibility(View.VISIBLE);
            }
            // The text is set even when the view is hidden, so an empty profile also replaces the
            // old text.
            textView.setText(data.data.profile);

            // The reserve button's visibility is decided last, and its listener is attached
            // whether the button shows or not.
            bindStaffDetailsVisibility(data.data);

            itemView.findViewById(R.id.reserve_btn).setOnClickListener(new StaffReserveClickListener(this, data));
        }

        public StaffProfileViewHolder(RenteNorFragment fragment, View itemView)
        {
            super(itemView);
            this.fragment = fragment;
        }

        /**
         * Clears the drawable when the holder is recycled; the next bind loads the image again.
         */
        public void recycle()
        {
            LoadingImageView image = itemView.findViewById(R.id.product_image);
            if (image != null) {
                image.setImageDrawable(null);
            }
        }

        /**
         * Updates only the favorite marker of a card that is already bound, without a full rebind.
         */
        public static void refresh(StaffProfileViewHolder holder, StaffCoordinates.StaffDetail data)
        {
            holder.bindFavoriteVisibility(data);
        }

        public static StaffProfileViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent)
        {
            View view = inflater.inflate(R.layout.staff_detail_fragment_card_item, parent, false);
            return new StaffProfileViewHolder(fragment, view);
        }
    }

    public static class StaffDetailsViewHolder extends BaseStaffViewHolder<StaffDetailsViewHolder.StaffDetailsData, Object>
    {
        public RenteNorFragment fragment;

        public static class StaffDetailsData
        {
            public StaffCoordinates.CoordinateEntry data;
        }

        /**
         * Shows the genre name at index and its price, preferring a non-empty salePrice: salePrice
         * "3000" with price "5000" shows 3000 formatted by CommonUtils.formatYenPrice, and an
         * empty salePrice shows 5000.
         */
        public final void bindCrewLine(StaffDetailsData item, int index, TextView crewLine, TextView itemPriceTxt)
        {
            String crew = item.data.goodsList.get(index).genreName;
            crewLine.setText(crew);
            crewLine.setVisibility(View.VISIBLE);

            StaffCoordinates.GoodsEntry goods = item.data.goodsList.get(index);
            String price = !TextUtils.isEmpty(goods.salePrice) ? goods.salePrice : goods.price;
            itemPriceTxt.setText(CommonUtils.formatYenPrice(price));
            itemPriceTxt.setVisibility(View.VISIBLE);
        }

        /**
         * A null item hides the card. A tap on a bound card opens its coordinate through
         * StaffDetailsClickListener.
         */
        public void bind(StaffDetailsData data, Object state)
        {
            if (data == null) {
                itemView.setVisibility(View.GONE);
                return;
            }

            itemView.setVisibility(View.VISIBLE);
            LoadingImageView image = itemView.findViewById(R.id.product_image);
            image.findViews();
            itemView.setOnClickListener(new StaffDetailsClickListener(this, data));
            image.setEmptyTextSize(R.dimen.loading_empty_text_size_middle);
            // An empty or null imageUrl starts no load and hides the loading indicator.
            if (TextUtils.isEmpty(data.data.imageUrl))
            {
                image.setLoadingVisible(false);
            }
            else
            {
                new ImageLoader(fragment).load(data.data.imageUrl, image, null);
                image.setLoadingVisible(true);
            }

            // Only the first two goods get their own rows; the rest are shown as a count.
            int size = data.data.goodsList.size();
            for (int i = 1; i <= size; i++)
            {
                // i counts from 1. i == 1 fills row one from index 0, i == 2 fills row two from
                // index 1, and i == 3 leaves the loop. A null genreName skips that row without
                // changing its visibility.
                if (i == 1)
                {
                    if (data.data.goodsList.get(0).genreName == null) {
                        continue;
                    }
                    TextView itemNameTxt = itemView.findViewById(R.id.item_name_txt);
                    TextView itemPriceTxt = itemView.findViewById(R.id.item_price_txt);
                    bindCrewLine(data, i - 1, itemNameTxt, itemPriceTxt);
                }
                else if (i == 2)
                {
                    if (data.data.goodsList.get(1).genreName == null) {
                        continue;
                    }
                    TextView itemNameTxt2 = itemView.findViewById(R.id.item_name_txt2);
                    TextView itemPriceTxt2 = itemView.findViewById(R.id.item_price_txt2);
                    bindCrewLine(data, i - 1, itemNameTxt2, itemPriceTxt2);
                }
                else {
                    break;
                }
            }

            // Five goods fill two rows and show "他3点" (size - 2). With exactly two the count is
            // hidden; with zero or one the second row is hidden as well, and with zero the first
            // row is not touched.
            if (size >= 3)
            {
                TextView itemOtherTxt = itemView.findViewById(R.id.item_other_txt);
                String other = "他" + (size - 2) + "点";
                itemOtherTxt.setText(other);
                itemOtherTxt.setVisibility(View.VISIBLE);
            }
            else
            {
                itemView.findViewById(R.id.item_other_txt).setVisibility(View.GONE);
                if (size < 2)
                {
                    itemView.findViewById(R.id.item_name_txt2).setVisibility(View.GONE);
                    itemView.findViewById(R.id.item_price_txt2).setVisibility(View.GONE);
                }
            }
        }

        public StaffDetailsViewHolder(RenteNorFragment fragment, View itemView)
        {
            super(itemView);
            this.fragment = fragment;
        }

        public void recycle()
        {
            LoadingImageView image = itemView.findViewById(R.id.product_image);
            if (image != null) {
                image.setImageDrawable(null);
            }
        }

        /**
         * The card layout must contain every view id that bind looks up, since most lookups are
         * not null-checked.
         */
        public static StaffDetailsViewHolder create(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent)
        {
            View view = inflater.inflate(R.layout.favorite_staff_list_item, parent, false);
            return new StaffDetailsViewHolder(fragment, view);
        }
    }

    public static String getTag()
    {
        return "e5";
    }

    public interface StaffViewHolderFactory
    {
        BaseStaffViewHolder createViewHolder(RenteNorFragment fragment, LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * A linear scan that compares enum identity, so an item with a null type never matches.
     */
    public final int countItems(StaffItemType itemType)
    {
        int count = 0;
        for (StaffItem item : items)
        {
            if (item.type == itemType)
            {
                count += 1;
            }
        }

        return count;
    }

    // Number of items placed before the items of the given type.
    public final int countBefore(StaffItemType itemType)
    {
        int count = 0;
        // Relies on the order SPACE, STAFF_PROFILE, STAFF_DETAILS_LIST. STAFF_DETAILS_LIST adds
        // the profile count and falls through to add the spacers, STAFF_PROFILE adds only spacers,
        // and any other type gives 0. With one spacer and one profile, the first coordinate card
        // sits at position 2.
        switch (itemType)
        {
            case STAFF_DETAILS_LIST:
                count += countItems(StaffItemType.STAFF_PROFILE);
                /* fall through */
            case STAFF_PROFILE:
                count += countItems(StaffItemType.SPACE);
                /* fall through */
            default:
                break;
        }
        return count;
    }

    /**
     * The fragment must have a context here, since the inflater is built from it once.
     */
    public StaffListAdapter(RenteNorFragment fragment)
    {
        StaffItemType itemType = StaffItemType.SPACE;
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getContext());

        viewHolderFactories.put(itemType.code, SpacerViewHolder::create);
        viewHolderFactories.put(StaffItemType.STAFF_PROFILE.code, StaffProfileViewHolder::create);
        viewHolderFactories.put(StaffItemType.STAFF_DETAILS_LIST.code, StaffDetailsViewHolder::create);
        viewHolderFactories.put(StaffItemType.FOOTER_SPACE.code, FooterViewHolder::create2);

        // The seeded spacer puts position 0 ahead of any profile or coordinate items, as
        // countBefore assumes.
        items.add(new StaffItem(itemType));
    }

    /**
     * Empties the three collections before delegating to Object.finalize when the garbage
     * collector finalizes the adapter.
     */
    @Override
    public void finalize() throws Throwable
    {
        items.clear();
        staffStates.clear();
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
        // Lets each holder clear its image; holders of other classes are skipped.
        if (holder instanceof BaseStaffViewHolder)
        {
            ((BaseStaffViewHolder) holder).recycle();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder)
    {
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every item needs a type; one built with the no-argument StaffItem constructor has none
        // and throws NullPointerException here.
        return items.get(position).type.code;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof BaseStaffViewHolder)
        {
            BaseStaffViewHolder viewHolder = (BaseStaffViewHolder) holder;
            StaffItem item = items.get(position);
            // Null when no state was put for this type, which every holder here accepts.
            Object state = staffStates.get(item.type);
            viewHolder.bind(item.data, state);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Codes 0 to 3 have factories; -1 or any other value gets the empty holder.
        if (viewHolderFactories.containsKey(viewType))
        {
            return viewHolderFactories.get(viewType).createViewHolder(fragment, inflater, parent);
        }
        return EmptyStaffViewHolder.create(fragment, inflater, parent);
    }
}
