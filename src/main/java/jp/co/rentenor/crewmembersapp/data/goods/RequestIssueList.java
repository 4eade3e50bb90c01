/*
 * Pairs a list type with a target group and parcels both by enum constant name; each constant also
 * carries a separate string label.
 */
package jp.co.rentenor.crewmembersapp.data.goods;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestIssueList implements Parcelable {
    public enum ListType {
        ISSUE("1"), RESERVATION("2"), VIDEO("4"), SCENE("5");

        /**
         * Parceling uses name(), not this label, so changing a label leaves parcels unaffected
         * while renaming a constant does not.
         */
        public String label;

        ListType(String label) {
            this.label = label;
        }
    }

    public enum TargetGroup {
        MENS("1"), WOMENS("2"), LIFESYTLE("3");

        public String label;

        TargetGroup(String label) {
            this.label = label;
        }
    }

    public ListType type;

    public TargetGroup group;

    public boolean checked;

    public RequestIssueList(Parcel in) {
        // valueOf needs the exact constant name that writeToParcel wrote; an unknown name throws
        // IllegalArgumentException and a null one NullPointerException.
        type = ListType.valueOf(in.readString());
        group = TargetGroup.valueOf(in.readString());
    }

    public RequestIssueList(ListType type, TargetGroup group) {
        this.type = type;
        this.group = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name() is called on both fields, so type and group must be non-null before writing.
        dest.writeString(type.name());
        dest.writeString(group.name());
    }

    public static final Creator<RequestIssueList> CREATOR = new Creator<RequestIssueList>() {
        @Override
        public RequestIssueList createFromParcel(Parcel in) {
            return new RequestIssueList(in);
        }

        @Override
        public RequestIssueList[] newArray(int size) {
            return new RequestIssueList[size];
        }
    };
}
