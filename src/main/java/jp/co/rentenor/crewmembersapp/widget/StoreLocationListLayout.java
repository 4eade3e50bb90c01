/*
 * Shows shops in an expandable list, grouped under names. setData turns each Shop into a string
 * map, builds the adapter and installs the click handlers. Tapping a child passes its name and
 * code to the OnStoreSelectedListener. When highlighting is enabled, the tap also expands the
 * tapped row's detail panel and collapses the one expanded before. The selected group and child
 * indexes are kept in fields, so getChildView can redraw recycled rows in the right state. Rows
 * whose code equals the shop code stored in AppPreferences show selectedLabel.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import app.shop.Shop;
import app.storage.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Show Shop List
 */
public class StoreLocationListLayout extends LinearLayout {

    public Context context;
    public final static String TAG = StoreLocationListLayout.class.getSimpleName();

    /**
     * The group key and the child name key are both "NAME". They live in separate maps and never
     * clash.
     */
    static final String TAG_GROUP_NAME = "NAME";

    static final String TAG_CHILD_NAME = "NAME";
    static final String TAG_CHILD_CODE = "CODE";
    static final String TAG_CHILD_LATITUDE = "LATITUDE";
    static final String TAG_CHILD_LONGITUDE = "LONGITUDE";
    static final String TAG_CHILD_OPEN_TIME = "OPEN_TIME";
    static final String TAG_CHILD_CLOSE_TIME = "CLOSE_TIME";
    static final String TAG_CHILD_NOTICE = "NOTICE";
    static final String TAG_CHILD_ADDRESS_ZIP = "ZIP_CODE";
    static final String TAG_CHILD_ADDRESS1 = "ADDRESS1";
    static final String TAG_CHILD_ADDRESS2 = "ADDRESS2";
    static final String TAG_CHILD_ADDRESS3 = "ADDRESS3";

    /**
     * -1 means no row is selected. Each setData call that builds a list resets these, and only a
     * child click with highlighting enabled sets them.
     */
    public View selectedView;
    public int selectedGroup = -1;
    public int selectedChild = -1;

    /**
     * The text shown on the row of the currently stored shop.
     */
    public String selectedLabel;
    /**
     * When false, rows are drawn by the superclass alone and taps only notify the listener.
     */
    public boolean highlightEnabled;

    public OnStoreSelectedListener listener;

    public class StoreExpandableAdapter extends SimpleExpandableListAdapter implements ExpandableListAdapter {
        public StoreExpandableAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo) {
            super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are reused, so each state below is set in both of its branches. That way a
            // recycled row never keeps another row's expansion, colour or markers.
            View row = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // With highlighting off, the detail fields, the map links and the markers are left as
            // the superclass inflated them.
            if (!highlightEnabled) return row;
            Map<String, ?> child = (Map<String, ?>) getChild(groupPosition, childPosition);

            TextView shopCollseText = (TextView)row.findViewById(R.id.text_reseveItem);
            if(shopCollseText!=null) {
                String notice = (String) child.get(TAG_CHILD_NOTICE);
                shopCollseText.setText(notice);
            }

            TextView addressText = (TextView)row.findViewById(R.id.text_address);
            if(addressText!=null) {
                String zipCode = (String) child.get(TAG_CHILD_ADDRESS_ZIP);
                String add_01 = (String) child.get(TAG_CHILD_ADDRESS1);
                String add_02 = (String) child.get(TAG_CHILD_ADDRESS2);
                addressText.setText(context.getString(R.string.label_shop_address, zipCode, add_01, add_02));
            }

            TextView addressText2 = (TextView)row.findViewById(R.id.text_building);
            if(addressText2!=null) {
                String add_03 = (String) child.get(TAG_CHILD_ADDRESS3);
                addressText2.setText(add_03);
            }

            // The listener reads the child again at tap time. Latitude and longitude must be
            // numeric strings, or Double.valueOf throws; the map opens only when the context is a
            // RenteNorActivity.
            View.OnClickListener mapClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Map<String, ?> child = (Map<String, ?>) getChild(groupPosition, childPosition);
                    String label = "example・store " + (String)child.get(TAG_CHILD_NAME);
                    String latitude = (String)child.get(TAG_CHILD_LATITUDE);
                    String longitude = (String)child.get(TAG_CHILD_LONGITUDE);

                    if (context instanceof RenteNorActivity) {
                        RenteNorActivity activity = (RenteNorActivity) context;
                        activity.openMap(Double.valueOf(latitude), Double.valueOf(longitude), label);
                    }
                }
            };

            TextView mapLink = (TextView) row.findViewById(R.id.text_map);
            if (mapLink != null) {
                mapLink.setPaintFlags(mapLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                mapLink.setOnClickListener(mapClickListener);
            }

            View mapIcon = row.findViewById(R.id.ic_shop_map);
            if (mapIcon != null) {
                mapIcon.setOnClickListener(mapClickListener);
            }


            // With highlighting on, the child layout must contain the detail panel and both
            // markers, because they are used below without null checks.
            ExpandableLayout extra = (ExpandableLayout) row.findViewById(R.id.store_list_detail);

            View shopNameLabel = row.findViewById(R.id.text_shopName);
            View onMarker = row.findViewById(R.id.ic_location_on);
            View offMarker = row.findViewById(R.id.ic_location_off);

            if (groupPosition == selectedGroup && childPosition == selectedChild) {
                // The second argument turns off animation, so rows redrawn while scrolling open or
                // close at once. The click handler animates instead.
                extra.setExpanded(true, false);
                shopNameLabel.setBackgroundColor(getResources().getColor(R.color.color_common_headerBar));
                onMarker.setVisibility(View.VISIBLE);
                offMarker.setVisibility(View.INVISIBLE);
            } else {
                extra.setExpanded(false, false);
                shopNameLabel.setBackgroundColor(getResources().getColor(R.color.match_shopList));
                onMarker.setVisibility(View.INVISIBLE);
                offMarker.setVisibility(View.VISIBLE);
            }

            // 選択した店舗コードの場合は、ラベルを表示
            String shopCode = AppPreferences.getSelectShopCode(context);
            TextView currentShopLabel = (TextView) row.findViewById(R.id.ic_current_location);
            // Each row compares its code with the stored shop code again, so the label follows the
            // stored code every time rows are redrawn.
            if (shopCode != null && shopCode.equals(child.get(StoreLocationListLayout.TAG_CHILD_CODE))) {
                currentShopLabel.setVisibility(View.VISIBLE);
                currentShopLabel.setText(selectedLabel);
            } else {
                currentShopLabel.setVisibility(View.GONE);
                // The off marker stays visible only on the stored shop's row while that row is not
                // selected. Other unselected rows show no marker at all.
                offMarker.setVisibility(View.INVISIBLE);
            }

            return row;
        }
    }

    /**
     * @param shopNames       グループ名リスト
     * @param shopGroups      店舗リスト
     * @param selectedLabel   選択した店舗に表示するラベル
     * @param highlightEnable 選択した店舗の詳細を表示
     */
    public void setData(final String[] shopNames,
                        final List<List<Shop>> shopGroups,
                        String selectedLabel, boolean highlightEnable) {

        // グループリストデータの生成
        List<Map<String, String>> groupList = new ArrayList<>();
        List<List<Map<String, String>>> childList = new ArrayList<>();

        // A null or empty shopGroups builds nothing and leads to the early return below.
        if (shopGroups != null && !shopGroups.isEmpty()) {

            // Names and groups are paired by index. Groups past the end of shopNames are ignored,
            // and a name with no group or an empty group is skipped. shopNames must be non-null
            // when shopGroups has entries.
            for (int i = 0; i < shopNames.length; i++) {

                if (shopGroups.size() > i) {

                    List<Shop> shops = shopGroups.get(i);
                    if (!shops.isEmpty()) {

                        // グループリスト　店舗リストの生成
                        List<Map<String, String>> child = new ArrayList<Map<String, String>>();

                        // グループ名設定
                        Map<String, String> groupName_map = new HashMap<String, String>();
                        groupName_map.put(TAG_GROUP_NAME, shopNames[i]);
                        groupList.add(groupName_map);

                        // Child設定
                        for (int j = 0; j < shops.size(); j++) {

                            // 店舗を取得
                            Shop shop = shops.get(j);

                            // Every Shop field is copied into the map, but the adapter binds only
                            // NAME to text1. The other fields are read in getChildView and in the
                            // click handlers.
                            Map<String, String> child_map = new HashMap<String, String>();
                            child_map.put(TAG_CHILD_NAME, shop.name);
                            child_map.put(TAG_CHILD_CODE, shop.code);
                            child_map.put(TAG_CHILD_LATITUDE, shop.latitude);
                            child_map.put(TAG_CHILD_LONGITUDE, shop.longitude);
                            child_map.put(TAG_CHILD_OPEN_TIME, shop.openTime);
                            child_map.put(TAG_CHILD_CLOSE_TIME, shop.closeTime);
                            child_map.put(TAG_CHILD_NOTICE, shop.notice);
                            child_map.put(TAG_CHILD_ADDRESS_ZIP, shop.zipCode);
                            child_map.put(TAG_CHILD_ADDRESS1, shop.address1);
                            child_map.put(TAG_CHILD_ADDRESS2, shop.address2);
                            child_map.put(TAG_CHILD_ADDRESS3, shop.address3);

                            child.add(child_map);

                        }

                        childList.add(child);
                    }

                }

            }

        }

        // When nothing was built, the method returns before touching the fields or the list, so
        // the previous adapter and selection stay in place.
        if (groupList.isEmpty() || childList.isEmpty()) {
            return;
        }

        this.selectedLabel = selectedLabel;
        this.highlightEnabled = highlightEnable;
        // The old selection is cleared because its indexes refer to the list being replaced.
        this.selectedView = null;
        this.selectedGroup = -1;
        this.selectedChild = -1;

        // アダプターの生成
        final StoreExpandableAdapter exAdapter = new StoreExpandableAdapter(
                getContext(),
                groupList, R.layout.component_simple_expandable_list_group,
                new String[]{TAG_GROUP_NAME}, new int[]{android.R.id.text1},
                childList, R.layout.component_simple_expandable_list_item_1,
                new String[]{TAG_CHILD_NAME}, new int[]{android.R.id.text1});

        ExpandableListView expandView = (ExpandableListView) findViewById(R.id.list_shop_place);

        // Replacing the adapter makes the list draw its rows again through getChildView, using the
        // reset selection.
        expandView.setAdapter(exAdapter);

        // グループインジケーターを非表示にする。
        expandView.setGroupIndicator(null);

        // Childクリック時のイベントリスナー
        expandView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                ExpandableListAdapter adapter = parent.getExpandableListAdapter();

                Map<String, ?> childData = (Map<String, ?>) adapter.getChild(groupPosition, childPosition);
                String childName = (String) childData.get(StoreLocationListLayout.TAG_CHILD_NAME);
                String childCode = (String) childData.get(StoreLocationListLayout.TAG_CHILD_CODE);

                // The listener is told first, whether or not highlighting is on. A second tap on
                // the same row notifies it again.
                if (listener != null) {
                    // 選択された店舗名と店舗コードを渡す
                    listener.onStoreSelected(childName, childCode, StoreLocationListLayout.this);
                }

                if (!highlightEnabled) {
                    return false;
                }

                // Tapping the row that is already selected changes nothing, and that row stays
                // expanded.
                if (groupPosition != selectedGroup || childPosition != selectedChild) {

                    // 選択済の表示を元に戻す
                    selectedView = selectedGroup < 0 ? null : parent.getChildAt(
                            parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(selectedGroup, selectedChild))
                                    - parent.getFirstVisiblePosition());
                    // The previous row is found by its flat list position minus the first visible
                    // position. If it has scrolled out of view, getChildAt returns null and only
                    // the new row is updated here; the old one is redrawn collapsed later by
                    // getChildView.
                    if (selectedView != null) {
                        ExpandableLayout extra = (ExpandableLayout) selectedView.findViewById(R.id.store_list_detail);
                        extra.setExpanded(false, true);
                        View shopNameLabel = selectedView.findViewById(R.id.text_shopName);
                        shopNameLabel.setBackgroundColor(getResources().getColor(R.color.match_shopList));
                        View onMarker = selectedView.findViewById(R.id.ic_location_on);
                        onMarker.setVisibility(View.INVISIBLE);
                        View offMarker = selectedView.findViewById(R.id.ic_location_off);

                        Map<String, ?> selected = (Map<String, ?>) adapter.getChild(selectedGroup, selectedChild);
                        String shopCode = AppPreferences.getSelectShopCode(context);

                        // Matches getChildView: after collapsing, the off marker comes back only
                        // if the old row is the stored shop.
                        if (shopCode != null && shopCode.equals(selected.get(StoreLocationListLayout.TAG_CHILD_CODE))) {
                            offMarker.setVisibility(VISIBLE);
                        }
                    }

                    // 選択した店舗の表示を更新
                    View shopNameLabel = v.findViewById(R.id.text_shopName);
                    shopNameLabel.setBackgroundColor(getResources().getColor(R.color.color_common_headerBar));
                    View onMarker = v.findViewById(R.id.ic_location_on);
                    onMarker.setVisibility(View.VISIBLE);
                    View offMarker = v.findViewById(R.id.ic_location_off);
                    offMarker.setVisibility(View.INVISIBLE);
                    ExpandableLayout extra = (ExpandableLayout) v.findViewById(R.id.store_list_detail);
                    // Animated here, unlike the instant expansion in getChildView.
                    extra.setExpanded(true, true);
                    selectedView = v;
                    selectedGroup = groupPosition;
                    // getChildView reads these indexes, so the new row stays expanded after it
                    // scrolls away and comes back.
                    selectedChild = childPosition;
                }
                // Returning false leaves the click unconsumed, so ExpandableListView goes on with
                // its default handling.
                return false;
            }

        });

        // グループクリック処理を無効にする
        expandView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // The comment below is right that true would stop groups from opening and closing.
            // Returning false keeps normal expand and collapse.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // trueで返すとグループが開閉しなくなります。
                return false;
            }

        });

    }

    /**
     * An overload taking the store listener. View's own setOnClickListener is unaffected, and a
     * null argument removes the store listener.
     */
    public void setOnClickListener(OnStoreSelectedListener l) {
        this.listener = l;
    }

    // クリック時のリスナー
    public static interface OnStoreSelectedListener {

        /*
         * 項目を選択した時に呼ばれるメソッド 選択した店舗名と店舗コードを通知する
         */
        public void onStoreSelected(String childName, String childCode, StoreLocationListLayout layout);

    }

    public StoreLocationListLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
    }
}
