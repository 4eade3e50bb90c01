/*
 * Holds SKU, goods, size and colour codes and an int count, on top of the inherited session, key
 * and customer fields. toString lists all eight as key=value pairs inside braces, and count shows
 * 0 until it is set.
 */
package app.coordinate.model;

public class CartItemRequest extends BaseItem {
    public String skuCode;
    public String goodsId;
    public String sizeCode;
    public String colorCode;
    public int count;

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("skuCode=").append(skuCode);
        sb.append(",goodsId=").append(goodsId);
        sb.append(",sizeCode=").append(sizeCode);
        sb.append(",colorCode=").append(colorCode);
        sb.append(",count=").append(count);
        sb.append(",session=").append(session);
        sb.append(",key=").append(key);
        sb.append(",customer=").append(customer);
        sb.append("}");

        return sb.toString();
    }
}
