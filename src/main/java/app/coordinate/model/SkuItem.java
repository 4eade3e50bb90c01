/*
 * Request item naming one goods SKU code, inheriting session, key and customer; toString prints
 * all but customer.
 */
package app.coordinate.model;

public class SkuItem extends BaseItem {
    public String goodsSkuCode;
    @Override public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("{");
        ret.append("session=").append(session);
        ret.append(",key=").append(key);
        ret.append(",goodsSkuCode=").append(goodsSkuCode);
        ret.append("}");
        return ret.toString();
    }
}
