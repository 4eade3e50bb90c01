/*
 * Carries a latitude/longitude pair as strings and lets it travel through a Parcel by writing and
 * reading both fields in one fixed order.
 */
package jp.co.rentenor.crewmembersapp.data.goods;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestCoordinateDetails implements Parcelable {
    public String latitude;

    public String longitude;


    /**
     * Reads latitude first and then longitude, the same order writeToParcel writes; swapping
     * either side silently exchanges the two values.
     */
    public RequestCoordinateDetails(Parcel in) {
        latitude = in.readString();
        longitude = in.readString();
    }

    public RequestCoordinateDetails(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    /**
     * The framework rebuilds instances through this public static field named CREATOR.
     */
    public static final Creator<RequestCoordinateDetails> CREATOR = new Creator<RequestCoordinateDetails>() {
        @Override
        public RequestCoordinateDetails createFromParcel(Parcel in) {
            return new RequestCoordinateDetails(in);
        }

        @Override
        public RequestCoordinateDetails[] newArray(int size) {
            return new RequestCoordinateDetails[size];
        }
    };
}
