package app.model;

import java.util.ArrayList;

/**
 * items is created empty, so it is never null after construction.
 */
public class RecordList {

    public ArrayList<Record> items = null;

    public RecordList() {
        items = new ArrayList<Record>();
    }

    /**
     * An inner class, so creating one needs an enclosing RecordList, as in list.new Record().
     */
    public class Record {
        public Record() {
        }
        public String code = null;
        public String name = null;
        public String value = null;
    }

}
