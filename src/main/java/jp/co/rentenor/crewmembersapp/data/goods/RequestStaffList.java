/*
 * Gathers staff search parameters (keyword, sort, gender, date range and paging) as strings plus a
 * gender enum, with defaults for a first request, and parcels them field by field.
 */
package jp.co.rentenor.crewmembersapp.data.goods;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestStaffList implements Parcelable {
    public enum StaffGender {
        MEN("1"), WOMEN("2"), ALL("3");
        public String label;

        StaffGender(String label) {
            this.label = label;
        }
    }

    public String keyword;

    public String sort;

    public StaffGender gender;

    public String dateFrom;

    public String dateTo;

    public String page;

    public String pageSize;

    public String extra;

    /**
     * Defaults are all genders and page "1" with "10" per page; the other fields start null.
     */
    public RequestStaffList() {
        gender = StaffGender.ALL;
        page = "1";
        pageSize = "10";
    }

    /**
     * Must read in exactly the order writeToParcel writes: keyword, sort, gender, dateFrom,
     * dateTo, page, pageSize. Gender travels as its constant name, so "WOMEN" gives WOMEN, and an
     * unknown name throws IllegalArgumentException.
     */
    public RequestStaffList(Parcel in) {
        keyword = in.readString();
        sort = in.readString();
        gender = StaffGender.valueOf(in.readString());
        dateFrom = in.readString();
        dateTo = in.readString();
        page = in.readString();
        pageSize = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
        dest.writeString(sort);
        // gender must be non-null here; the no-argument constructor sets it to ALL.
        dest.writeString(gender.name());
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
        dest.writeString(page);
        dest.writeString(pageSize);
    }

    public static final Creator<RequestStaffList> CREATOR = new Creator<RequestStaffList>() {
        @Override
        public RequestStaffList createFromParcel(Parcel in) {
            return new RequestStaffList(in);
        }

        @Override
        public RequestStaffList[] newArray(int size) {
            return new RequestStaffList[size];
        }
    };
}
