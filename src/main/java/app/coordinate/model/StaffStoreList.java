/*
 * Parses a staff search response into a flat staff list, store lists grouped by area, and staff
 * lists grouped by the same areas. The constructor first fills staffs. It then sorts the parsed
 * stores by numeric area code and groups them into areaStores. Last, it walks the keys of
 * areaStores to build staffByArea, so that step depends on areaStores being complete. Both maps
 * are LinkedHashMaps, which keeps their keys in ascending area order.
 */
package app.coordinate.model;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffStoreList {

    /**
     * Map key that combines area code and area name. Both must match, so one code sent with two
     * different names gives two separate groups.
     */
    public static class AreaKey {

        public String area;
        public String areaName;

        public AreaKey(String areaCode, String areaName) {
            this.area = areaCode;
            this.areaName = areaName;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || AreaKey.class != obj.getClass()) return false;
            AreaKey key = (AreaKey) obj;
            if (!area.equals(key.area)) return false;
            return areaName.equals(key.areaName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(area, areaName);
        }
    }

    public class StoreSearch {

        // 店舗コード
        public String store;
        public String storeName;
        public String area;
        public String areaName;

        public StoreSearch(JSONObject o) {
            store = CommonUtils.getJsonString(o, "store");
            storeName = CommonUtils.getJsonString(o, "store_name");
            // Removes every occurrence of a fixed brand prefix and appends 店. A name made of the
            // prefix followed by "Shibuya" becomes "Shibuya店", and a name without the prefix still
            // gets 店 appended.
            storeName = storeName.replace("acme・brand ", "") + "店";
            area = CommonUtils.getJsonString(o, "area");
            areaName = CommonUtils.getJsonString(o, "area_name");
        }

        @Override
        public String toString() {

            StringBuffer sb = new StringBuffer();

            sb.append("{");
            sb.append("store=").append(store);
            sb.append(",store_name=").append(storeName);
            sb.append(",area=").append(area);
            sb.append(",area_name=").append(areaName);
            sb.append("}");

            return sb.toString();
        }
    }

    public String                               status;
    public String                               count;
    public ArrayList<Staff>              staffs      = new ArrayList<>();
    public Map<AreaKey, List<StoreSearch>>      areaStores = new LinkedHashMap<>();
    public Map<AreaKey, List<Staff>>            staffByArea = new LinkedHashMap<>();

    public StaffStoreList() {

    }

    public StaffStoreList(JSONObject jsonObject) {
        status = CommonUtils.getJsonString(jsonObject, "status");
        count = CommonUtils.getJsonString(jsonObject, "count");

        // A JSONException stops staff parsing, but the store and grouping steps below still run.
        try {
            JSONArray staffArray = jsonObject.getJSONArray("staff_list");

            for (int i = 0; i < staffArray.length(); i++) {
                JSONObject staffObject = staffArray.getJSONObject(i);
                Staff staff = new Staff(staffObject);
                staffs.add(staff);
            }
        } catch (JSONException e) {
            e.toString();
        }

        // エリアごとの店舗記号の生成
        ArrayList<StoreSearch> storeSearchList = new ArrayList<StoreSearch>();

        try {
            JSONArray storeSearchArray = jsonObject.getJSONArray("store_search_list");

            for (int i = 0; i < storeSearchArray.length(); i++) {
                JSONObject storeSearchObject = storeSearchArray.getJSONObject(i);
                StoreSearch storeSearch = new StoreSearch(storeSearchObject);
                storeSearchList.add(storeSearch);
            }
        } catch (JSONException e) {
            e.toString();
        }

        // 地域コード順にソートする
        Collections.sort(storeSearchList, (o1, o2) -> Integer.compare(Integer.parseInt(o1.area), Integer.parseInt(o2.area)));

        // Example: stores in areas 13, 1 and 13 sort to 1, 13, 13. That yields key 1 with one
        // store, then key 13 with both area-13 stores in one list.
        for (StoreSearch ss : storeSearchList) {
            AreaKey key = new AreaKey(ss.area, ss.areaName);

            if (!areaStores.containsKey(key)) {
                ArrayList<StoreSearch> list = new ArrayList<>();
                list.add(ss);
                areaStores.put(key, list);
            } else {
                areaStores.get(key).add(ss);
            }
        }

        // エリア毎のスタッフの生成
        for (AreaKey key : areaStores.keySet()) {
            List<Staff> staffList = new ArrayList<>();

            for (Staff staff : staffs) {
                if (staff.area.equals(key.area)) {
                    staffList.add(staff);
                }
            }

            staffByArea.put(key, staffList);
        }
    }

    /**
     * Reports status, count and the sizes of the staff list and the area map, never their
     * contents.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("status=");
        sb.append(status);
        sb.append(",count=");
        sb.append(count);

        if (staffs.isEmpty()) {
            sb.append(",staffLists empty");
        } else {
            sb.append(",staffLists size=");
            sb.append(staffs.size());
        }

        if (areaStores.isEmpty()) {
            sb.append(",areaStoreSearchMap empty");
        } else {
            sb.append(",areaStoreSearchMap size=" + areaStores.size());
            sb.append("\n");
        }

        sb.append("}");
        return sb.toString();
    }

}
