package app.coordinate.model;

/**
 * Adds a rank string to the inherited session and key. toString prints session, key and rank in
 * that order.
 */
public class RankRequest extends BaseItem {
    public String rank;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("session=").append(session);
        sb.append(",key=").append(key);
        sb.append(",rank=").append(rank);
        sb.append("}");

        return sb.toString();
    }
}
