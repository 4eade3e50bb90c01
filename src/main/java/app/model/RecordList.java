package app.model;

import java.util.ArrayList;

/**
 * records is created empty, so it is never null after construction.
 */
public class RecordList {

    public ArrayList<Record> records = null;

    public RecordList() {
        records = new ArrayList<Record>();
    }

    /**
     * An inner class, so creating one needs an enclosing RecordList, as in list.new Record().
     * For a colour entry: code = color_cd, name = color_name, value = color_url.
     */
    public class Record {
        public Record() {
        }
        public String code = null;
        public String name = null;
        public String value = null;
    }

}
