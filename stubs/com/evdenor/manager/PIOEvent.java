// Stand-in for the push SDK's event record (com.evdenor.manager.PIOEvent, not served by any
// registry), with the field names evdenor.core reads and writes.
package com.evdenor.manager;

/**
 * One tracked app event as evdenor.core stores it in its events table.
 */
public class PIOEvent {

    /** Event id, a number as text, e.g. "10001". */
    public String a_4;
    /** Event name. */
    public String b;
    /** Extra attributes as JSON object text, or null. */
    public String c;
    /** Session id. */
    public String d;
    /** Time of the event, "yyyy-MM-dd'T'HH:mm:ss.SSSZ". */
    public String e_3;

    @Override
    public String toString() {
        return "PIOEvent{id=" + a_4 + ", name=" + b + ", session=" + d + ", timestamp=" + e_3
                + ", extra=" + c + "}";
    }
}
