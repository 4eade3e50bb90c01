/*
 * Order line naming a SKU, goods, size and colour with a quantity, plus the inherited session, key
 * and customer; toString lists every field.
 */
package app.coordinate.model;

public class OrderItem extends BaseItem {
    public String skuCode;
    public String goodsId;
    public String sizeCode;
    public String colorCode;
    /**
     * Holds 0 until a caller sets it.
     */
    public int count;

    @Override public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("{");
        ret.append("skuCode=").append(skuCode);
        ret.append("goodsId=").append(goodsId);
        ret.append(",sizeCode=").append(sizeCode);
        ret.append(",colorCode=").append(colorCode);
        ret.append(",count=").append(count);
        ret.append(",session=").append(session);
        ret.append(",key=").append(key);
        ret.append(",customer=").append(customer);
        return ret.toString();
    }
}
