/*
 * Builds a radio list for choosing a stylist: a fixed current store row, a divider, then one
 * collapsible section per area name from a string array resource. Each section lists staff with a
 * radio button tagged with its Staff. setAreaStaffData regroups incoming staff from area codes
 * into those sections and calls rebuildItems, which works with getItemCount and createItemView.
 * The checked button's tag is the selection, with null standing for the current store row, and
 * highlightSelected restores a selection by matching tags.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.coordinate.model.StaffStoreList;
import app.coordinate.model.Staff;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.coordinate.CoordinateRadioGroup;

import net.cachapa.expandablelayout.ExpandableLayout;

public class StylistRadioGroup extends CoordinateRadioGroup {

    public static final String TAG2 = StylistRadioGroup.class.getSimpleName();

    /**
     * Stays empty until setAreaStaffData fills it, so getItemCount then gives only the two fixed
     * rows.
     */
    public Map<String, ArrayList<Staff>> staffByArea = new LinkedHashMap<>();
    /**
     * Its order sets the order of the area sections, and its entries are the only names staff can
     * be grouped under.
     */
    public final List<String> areaNames;

    public StylistRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] areaArray = getResources().getStringArray(R.array.store_area_name_term);
       areaNames = new ArrayList<>(Arrays.asList(areaArray));
    }

    @Override
    public int getItemCount() {
        // Two fixed rows plus one row per area key; for example, five area names give 7 rows.
        return staffByArea == null ? 0 : staffByArea.size() + 2;
    }

    public Staff getSelectedStaff() {
        // The current store row is tagged null, so selecting it returns null, the same as having
        // no checked button.
        if (checkedRadioButton != null) {
            return (Staff) checkedRadioButton.getTag();
        }
        return null;
    }

    @Override
    public View createItemView(ItemType itemType, int position) {
        if (itemType == ItemType.ALL_AREA) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_stylist_title, this, false);
            RadioButton radioButton = view.findViewById(R.id.radio_button);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
            // Converts 56dp to pixels for the screen density, for example 112px at a density of
            // 2.0.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getContext().getResources().getDisplayMetrics());
            radioButton.setLayoutParams(layoutParams);
            radioButton.setText(getContext().getString(R.string.current_store_staff));
            radioButton.setChecked(true);
            radioButton.setTag(null);
            return view;
        } else if (itemType == ItemType.DIVIDER) {
            View spacer = new View(getContext());
            spacer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                            getContext().getResources().getDisplayMetrics())));
            spacer.setBackgroundColor(0xFFEEEEEF);
            return spacer;
        } else if (itemType == ItemType.AREA) {
            // Subtracts AREA's ordinal from the position to index areaNames. With the two leading
            // rows from getItemCount, this lines up when that ordinal is 2, for example position 4
            // reads areaNames.get(2).
            int finalPosition = position - itemType.ordinal();
            String areaName = areaNames.get(finalPosition);
            List<Staff> staffList = staffByArea.get(areaName);
            Context context = getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View stylistArea = inflater.inflate(R.layout.item_stylist_area, this, false);
            TextView titleTV = stylistArea.findViewById(R.id.title);
            ExpandableLayout expandableLayout = stylistArea.findViewById(R.id.expandable_layout);
            LinearLayout layout = stylistArea.findViewById(R.id.staff_layout);
            titleTV.setText(areaName);
            titleTV.setOnClickListener((view) -> toggleExpansion(expandableLayout, view) );
            // setAreaStaffData gives every area name a list, so an area without staff shows a
            // placeholder row instead of an empty section.
            if (staffList.isEmpty()) {
                View noItem = inflater.inflate(R.layout.item_stylist_no_staff, layout, false);
                layout.addView(noItem);
            } else {
                for (Staff staff : staffList) {
                    View item = inflater.inflate(R.layout.item_staff, layout, false);
                    LoadingImageView profileImageView = item.findViewById(R.id.profile_image_view);
                    ImageView mainImageView = item.findViewById(R.id.main_image_view);
                    profileImageView.setLoadingVisible(false);
                    profileImageView.setCircleView(1.0F);
                    ImageLoader imageLoader = new ImageLoader(getContext());
                    imageLoader.circleCrop = true;
                    imageLoader.load(staff.staffImage, profileImageView, null);
                    // Only the profile image is loaded; the main image is always the no_photo_08
                    // drawable. The detail link below reads coordinateClickListener at click time,
                    // so setCoordinateClickListener must run before a tap.
                    mainImageView.setImageResource(R.drawable.no_photo_08);
                    ((TextView) item.findViewById(R.id.store_name_text_view)).setText(staff.storeName);
                    ((TextView) item.findViewById(R.id.profile_text_view))
                            .setText(getContext().getString(R.string.staff_height, staff.height));
                    ((TextView) item.findViewById(R.id.name_text_view))
                            .setText(staff.staffName);
                    ((TextView) item.findViewById(R.id.detailed_text_view))
                            .setOnClickListener((view) ->
                                    coordinateClickListener.onCoordinateClick(staff.staff, true));
                    RadioButton radioButton = item.findViewById(R.id.radio_button);
                    // This tag is what getSelectedStaff returns and what highlightSelected
                    // compares against.
                    radioButton.setTag(staff);
                    layout.addView(item);
                }
            }
            return stylistArea;
        }
        throw new IllegalStateException("Invalid type: " + itemType);
    }


    public static void toggleExpansion(ExpandableLayout expandableLayout, View currentView) {
        // The title's activated state doubles as the expanded flag, so each tap flips both
        // together, with animation.
        currentView.setActivated(!currentView.isActivated());
        if(currentView.isActivated()){
            expandableLayout.setExpanded(true, true); // 접고펼쳐
        } else{
            expandableLayout.setExpanded(false, true);
        }
    }

    /**
     * Walks the view tree depth-first and checks each RadioButton whose tag equals the given
     * Staff, or whose tag is null when the Staff is null. It only checks buttons and never
     * unchecks one.
     */
    public final void highlightSelected(View view, Staff coordinate) {
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            Object tag = radioButton.getTag();
            if (coordinate == null && tag == null || coordinate != null && coordinate
                    .equals(tag)) {
                radioButton.setChecked(true);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                highlightSelected(child, coordinate);
            }
        }
    }

    public void setAreaStaffData(Map<StaffStoreList.AreaKey, List<Staff>> staffDataMap) {
        // Each area name first gets an empty list, so every area appears even with no staff, and
        // the map keeps the order of areaNames.
        staffByArea.clear();
        for (String areaName : areaNames) {
            ArrayList<Staff> staffArrayList = new ArrayList<>();
            staffByArea.put(areaName, staffArrayList);
        }
        for (StaffStoreList.AreaKey sk : staffDataMap.keySet()) {
            String finalAreaName = "";
            // Area codes map onto five display names, with some codes sharing a name; for example,
            // keys with codes 04 and 05 both append to the stylist_area_3 list, in key iteration
            // order.
            switch (sk.area) {
                case "01":
                case "02":
                    finalAreaName = getResources().getString(R.string.stylist_area_1);
                    break;
                case "03":
                    finalAreaName = getResources().getString(R.string.stylist_area_2);
                    break;
                case "04":
                case "05":
                case "06":
                    finalAreaName = getResources().getString(R.string.stylist_area_3);
                    break;
                case "07":
                    finalAreaName = getResources().getString(R.string.stylist_area_4);
                    break;
                case "08":
                case "09":
                case "10":
                case "11":
                    finalAreaName = getResources().getString(R.string.stylist_area_5);
                    break;
            }
            // An unknown code leaves the name empty, and a name missing from areaNames finds no
            // list either, so that staff is skipped.
            ArrayList<Staff> staffTempList = staffByArea.get(finalAreaName);
            if(staffTempList != null) staffTempList.addAll(staffDataMap.get(sk));
        }
        String message = "::setAreaStaffData: " + staffDataMap;
        rebuildItems();
    }

    public CoordinateClickListener coordinateClickListener;

    public interface CoordinateClickListener {
        /**
         * The detail link passes the staff's staff field as canvasFileName, with isSelected true.
         */
        void onCoordinateClick(String canvasFileName, boolean isSelected);
    }

    public void setCoordinateClickListener(CoordinateClickListener coordinateClickListener) {
        this.coordinateClickListener = coordinateClickListener;
    }

}
