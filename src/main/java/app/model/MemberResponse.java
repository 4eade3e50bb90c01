/*
 * Holds a member reply's pickup URLs, reference and record list, each null at first.
 */
package app.model;

public class MemberResponse extends ParseResult {

    public PickupUrlList header = null;
    public Reference reference = null;
    public RecordList list = null;

    public MemberResponse() {
    }
}
