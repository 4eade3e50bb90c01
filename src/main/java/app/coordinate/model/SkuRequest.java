package app.coordinate.model;

/**
 * Adds goodsSkuCode to the inherited session and key. toString prints those three values, in that
 * order, inside braces.
 */
public class SkuRequest extends BaseItem {
    public String goodsSkuCode;

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("session=").append(session);
        sb.append(",key=").append(key);
        sb.append(",goodsSkuCode=").append(goodsSkuCode);
        sb.append("}");

        return sb.toString();
    }
}
