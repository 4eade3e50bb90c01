/*
 * Cart entry with goods, size and colour codes plus the inherited fields; toString prints these
 * codes and customer, but leaves out session and key.
 */
package app.coordinate.model;

public class CartItem extends BaseItem {
    public String goodsId;
    public String sizeCode;
    public String colorCode;

    @Override public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("{");
        ret.append("goodsId=").append(goodsId);
        ret.append(",sizeCode=").append(sizeCode);
        ret.append(",colorCode=").append(colorCode);
        String store = null;
        ret.append(",store=").append(store);
        ret.append(",customer=").append(customer);
        ret.append("}");
        return ret.toString();
    }
}
