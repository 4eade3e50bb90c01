/*
 * Holds a staff name and comment and parcels them as two strings.
 */
package jp.co.rentenor.crewmembersapp.data.goods;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestStaffDetails implements Parcelable {
    public String name;
    public String comment;

    /**
     * Reads name then comment, matching the write order; either may be null, since Parcel strings
     * can carry null.
     */
    public RequestStaffDetails(Parcel in) {
        name = in.readString();
        comment = in.readString();
    }

    public RequestStaffDetails(String name, String comment) {
        this.name = name;
        this.comment = comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(comment);
    }

    /**
     * The framework looks up this field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<RequestStaffDetails> CREATOR = new Creator<RequestStaffDetails>() {
        @Override
        public RequestStaffDetails createFromParcel(Parcel in) {
            return new RequestStaffDetails(in);
        }

        @Override
        public RequestStaffDetails[] newArray(int size) {
            return new RequestStaffDetails[size];
        }
    };
}
