/*
 * Parses one staff member from a JSON object into profile strings, a store, an area and a list of
 * StaffCoordinate entries. StaffStoreList builds these objects and groups them by area. Equality
 * and hashing rest only on staffCode, so two Staff objects with the same code are equal whatever
 * their other fields hold.
 */
package app.coordinate.model;

import app.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Staff {

    /**
     * Inner class that reads the "coordinate" id and the "coordinate_image" path from one element
     * of "staff_coordinate".
     */
    public class StaffCoordinate {
        public String coordinate;
        public String imageUrl;
        public StaffCoordinate(JSONObject o) {
            coordinate = CommonUtils.getJsonString(o, "coordinate");
            imageUrl = CommonUtils.getJsonString(o, "coordinate_image");
        }
    }

    public String staff;
    public String staffName;
    public String staffImage; // 	image path
    public String staffCode;
    public String gender;
    public String height;
    public String store; //   店舗コード
    public String storeName; // 	store name
    public String area;

    public ArrayList<StaffCoordinate> coordinates   = new ArrayList<>(); // コーディネートリスト

    /**
     * Most keys carry a "staff_" prefix, but "staff" and "area" do not. StaffStoreList compares
     * this area value against store area codes.
     */
    public Staff(JSONObject o) {
        staff = CommonUtils.getJsonString(o, "staff");
        staffCode = CommonUtils.getJsonString(o, "staff_code");
        staffName = CommonUtils.getJsonString(o, "staff_name");
        staffImage = CommonUtils.getJsonString(o, "staff_image");
        gender = CommonUtils.getJsonString(o, "staff_gender");
        height = CommonUtils.getJsonString(o, "staff_height");
        store = CommonUtils.getJsonString(o, "staff_store");
        storeName = CommonUtils.getJsonString(o, "staff_store_name");
        area = CommonUtils.getJsonString(o, "area");
        CommonUtils.getJsonString(o, "stylist_fg");


        // A missing "staff_coordinate" array or a bad element stops parsing at that point.
        // Coordinates is left empty or partial, and the constructor still succeeds.
        try {
            JSONArray coordinatesArray = o.getJSONArray("staff_coordinate");

            for (int i = 0; i < coordinatesArray.length(); i++) {
                JSONObject coordinatesObject = coordinatesArray.getJSONObject(i);
                StaffCoordinate staffCoordinate = new StaffCoordinate(coordinatesObject);
                coordinates.add(staffCoordinate);
            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The classes must match exactly, so a subclass instance is never equal. Two Staff objects
        // with null codes are equal, and both hash to 0.
        if (this == obj) return true;
        if (obj == null || Staff.class != obj.getClass()) return false;
        Staff staff = (Staff) obj;
        return staffCode != null ? staffCode.equals(staff.staffCode) : staff.staffCode == null;
    }

    @Override
    public int hashCode() {
        return staffCode != null ? staffCode.hashCode() : 0;
    }

    /**
     * Leaves out area and the coordinate contents, reporting only how many coordinates there are.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("staff=").append(staff);
        sb.append(",staff_code=").append(staffCode);
        sb.append(",staff_name=").append(staffName);
        sb.append(",staff_image=").append(staffImage);
        sb.append(",staff_gender=").append(gender);
        sb.append(",staff_height=").append(height);
        sb.append(",staff_store=").append(store);
        sb.append(",staff_store_name=").append(storeName);

        if (coordinates.isEmpty()) {
            sb.append(",staffCoordinates empty");
        } else {
            sb.append(",staffCoordinates size=" + coordinates.size());
            sb.append("\n");
        }

        sb.append("}");
        return sb.toString();
    }
}
