/*
 * String map of request parameters seeded with the staff code under "staff". It also keeps the
 * activity and staff objects it was built from.
 */
package app.callback;

import java.util.HashMap;

import app.coordinate.model.Staff;

import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

public class StaffParamsMap extends HashMap<String, String> {

    public final RenteNorActivity activity;
    public final Staff staffInfo;

    public StaffParamsMap(RenteNorActivity activity, Staff staffInfo) {
        super();
        this.activity = activity;
        this.staffInfo = staffInfo;
        // staffInfo must be non-null here, since its staffCode is read.
        put("staff", staffInfo.staffCode);
    }

}
