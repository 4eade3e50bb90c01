/*
 * Item carrying a rank string alongside the inherited session, key and customer, all four printed
 * by toString in braces.
 */
package app.coordinate.model;

public class RankItem extends BaseItem {
    public String rank;

    @Override public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("{");
        ret.append("session=").append(session);
        ret.append(",key=").append(key);
        ret.append(",customer=").append(customer);
        ret.append(",rank=").append(rank);
        ret.append("}");
        return ret.toString();
    }
}
