/*
 * Holds a request title and issue type and parcels them, sending the type as its integer code
 * rather than the enum itself.
 */
package jp.co.rentenor.crewmembersapp.data.goods;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestIssueDetails implements Parcelable {
    public enum IssueType {
        ISSUE(1), MEDIA(2), VIDEO(4), SCENE(8);

        /**
         * The codes are distinct (1, 2, 4, 8), but the reading constructor matches them by
         * equality only.
         */
        public final int code;

        IssueType(int code) {
            this.code = code;
        }
    }

    public String title;

    public IssueType type;

    public RequestIssueDetails(Parcel in) {
        title = in.readString();
        // Finds the constant whose code equals the value read: 4 gives VIDEO, while an unmatched
        // value such as 3 leaves type null.
        int codeValue = in.readInt();
        IssueType type = null;
        for (IssueType t: IssueType.values()) {
            if (t.code == codeValue) {
                type = t;
                break;
            }
        }
        this.type = type;
    }

    public RequestIssueDetails(String title, IssueType type) {
        this.title = title;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // A null type throws NullPointerException here, so type must be set before parceling.
        dest.writeInt(type.code);
    }

    public static final Creator<RequestIssueDetails> CREATOR = new Creator<RequestIssueDetails>() {
        @Override
        public RequestIssueDetails createFromParcel(Parcel in) {
            return new RequestIssueDetails(in);
        }

        @Override
        public RequestIssueDetails[] newArray(int size) {
            return new RequestIssueDetails[size];
        }
    };
}
