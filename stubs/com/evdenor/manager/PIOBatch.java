// Stand-in for the push SDK's event batch (com.evdenor.manager.PIOBatch, not served by any
// registry), with the field names evdenor.core reads and writes.
package com.evdenor.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of stored events sent to the server in one request. Its events are those whose id
 * lies between the start and end ids, inclusive, compared as text as the events table does.
 */
public class PIOBatch {

    /** Batch id. */
    public int a;
    /** The events of the batch. */
    public List<PIOEvent> b;
    /** Smallest event id of the batch. */
    public String c;
    /** Largest event id of the batch. */
    public String d;
    /** How many times sending was tried. */
    public int e;
    /** When the batch was last sent. */
    public int f;

    /**
     * Sets the events and takes the start and end ids from them. Without any event id the start
     * and end ids stay as they were.
     */
    public void a(List<PIOEvent> events) {
        this.b = events != null ? new ArrayList<>(events) : null;
        if (events == null) {
            return;
        }
        String first = null;
        String last = null;
        for (PIOEvent event : events) {
            if (event == null || event.a_4 == null) {
                continue;
            }
            if (first == null || event.a_4.compareTo(first) < 0) {
                first = event.a_4;
            }
            if (last == null || event.a_4.compareTo(last) > 0) {
                last = event.a_4;
            }
        }
        if (first != null) {
            c = first;
            d = last;
        }
    }
}
