/*
 * Holds one entry that is filtered, sorted and titled under either a plain or an aliased name,
 * plus a list of selectable Option items. hasAlias (altName non-empty) switches getTitle,
 * isTargeted and getSortName between the aliased and plain fields. compareTo orders by the name
 * getSortName resolves, then by secondName, while getSortName fills firstName and secondName
 * lazily on first read.
 */
package i.a.a.a.g.sort;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import text.LogFormat;

public class SortedEntry implements Comparable, Serializable {
    public String title = null;
    public String code = null;
    public String group = null;
    public String sortKey = null;
    public String baseName = null;
    public String type = null;
    public String mode = null;
    public String flag = null;
    public String status = null;
    public String note = null;
    public String extra = null;
    public String url = null;
    public String localTitle = null;

    public String nameRaw = null;
    public String detail = null;
    public String badge = null;
    public String altName = null;

    /** Creation and update date-times ("date time") of an aliased (reservation) entry. */
    public String createdAt = null;
    public String updatedAt = null;

    public String sortPrefix = "";
    public String firstName = "";
    public String secondName = "";

    public final ArrayList<Option> options = new ArrayList<Option>();
    public int selectedIndex = -1;


    public Option getOption(int position) {
        return options.get(position);
    }
    public String getTitle() {
        return (hasAlias()) ? localTitle : title;
    }
    /** The entry's code; history details are matched to entries by date and this code. */
    public String getCode() {
        return code;
    }
    public boolean hasAlias() {
        return !TextUtils.isEmpty(altName);
    }

    /**
     * With an alias, true only when badge is non-empty; otherwise it needs a non-empty url and
     * mode exactly "2", so a null or "1" mode gives false.
     */
    public boolean isTargeted() {
        if (hasAlias()) {
            if (TextUtils.isEmpty(badge)) {
                return false;
            }
            return true;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (mode != null && mode.equals("2")) {
            return true;
        }
        return false;
    }

    /** mode ごとに type / flag / status の組み合わせで表示するかを判定 */
    public boolean shouldShow() {
        String mode = this.mode;

        // head is the first character of code, or "" when code is null or empty; e.g. code "-12"
        // gives "-".
        String head = null;
        if (code != null) {
            int size = code.length();
            if (1 <= size) {
                head = code.substring(0, 1);
            } else {
                head = "";
            }
        } else  {
            head = "";
        }

        final String type = this.type;
        final String flag = this.flag;
        final String status = this.status;

        // A null mode shows the entry before type, flag or status are read; any mode other than
        // "1", "2" or "4" also shows it.
        if (mode == null) {
            return true;
        }
        // Within each case equals is called on type, flag or status, so a null field that gets
        // tested throws NullPointerException; e.g. mode "4" with flag "1" and status "0" hides the
        // entry.
        switch (mode) {
        case "1":
            if ((type.equals("1") || type.equals("2")) && head.equals("-")) {
                return false;
            }
            break;

        case "2":
            if (flag.equals("1")) {
                return false;
            }
            break;

        case "4":
            if (flag.equals("0") && status.equals("2")) {
                return false;
            }
            if (flag.equals("1") && status.equals("0")) {
                return false;
            }
            break;
        }

        return true;
    }

    @Override public int compareTo(Object obj) {
        SortedEntry other = (SortedEntry)obj;

        String name = other.getSortName();
        // Both sort names must be non-null, as a null from getSortName throws here. Ties fall to
        // secondName, which stays "" for entries without an alias, so two such entries with equal
        // baseName compare as 0.
        final int result1 = this.getSortName().compareTo(name);
        if (result1 == 0) {
            final int result2 = this.secondName.compareTo(other.secondName);
            if (result2 == 0) {
                return 0;
            } else if (result2 < 0) {
                return 1;// NOTE: 降順
            } else {
                return -1;// NOTE: 同上
            }
        } else if (result1 < 0) {
            return 1;// NOTE: 降順
        } else {
            return -1;// NOTE: 同上
        }
    }

    /** ソートの基準となる名前の解決
     * nameRaw の構造： ${name}[ ${second} ...] 
     */
    public String getSortName() {
        if (hasAlias()) {
            if (TextUtils.isEmpty(firstName)) {
                // Splits on single spaces and caches the first two parts; e.g. "abc def ghi" gives
                // firstName "abc" and secondName "def". If the first part is empty, as with a
                // leading space, firstName stays "" and the split reruns on every call; nameRaw
                // must be non-null here.
                final String[] list = nameRaw.split(" ");// NOTE: スペースで分離
                final int size = list.length;
                firstName = list[0];
                if (1 < size) {
                    secondName = list[1];
                }
            }
            return firstName;
        }
        return this.baseName;
    }

    public class Option implements Serializable {
        public String label = null;
        public String value = null;
        public String fallbackUrl = null;
        public String optionKey = null;
        public String extraText = null;
        public String optionType = null;
        public ArrayList<String> tags = new ArrayList<String>();
        public String hint = null;
        public String image = null;
        public String smallImage = null;
        public String caption = null;
        public String optionUrl = null;
        public String subCaption = null;
        public String link = null;

        public String getUrl() {
            return (hasImage()) ? optionUrl : fallbackUrl;
        }
        public boolean hasImage() {
            return !TextUtils.isEmpty(image);
        }
        /**
         * A link starting with "//" gets "https:" put in front via LogFormat.concat; null and
         * other links are stored unchanged.
         */
        public void setLink(String value) {
            link = value;
            if (link != null && link.startsWith("//")) {
                link = LogFormat.concat("https:", link);
            }
        }
    }
}
