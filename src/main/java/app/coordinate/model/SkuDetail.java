/*
 * Plain holder for one SKU's item, colour, size and JAN code strings, plus its position in a
 * favourites list. Callers fill every field. toString prints each string field but leaves out
 * position.
 */
package app.coordinate.model;

public class SkuDetail {
    public String id;
    public String itemCode;
    public String itemName;
    public String colorCode;
    public String colorName;
    public String sizeCode;
    public String sizeName;
    public String janCode;
    /** Place in the favourites list; set when the favourite is inserted. */
    public int position;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        sb.append("id=").append(id);
        sb.append(",itemCode=").append(itemCode);
        sb.append(",itemName=").append(itemName);
        sb.append(",colorCode=").append(colorCode);
        sb.append(",colorName=").append(colorName);
        sb.append(",sizeCode=").append(sizeCode);
        sb.append(",sizeName=").append(sizeName);
        sb.append(",janCode=").append(janCode);
        sb.append("}");
        return sb.toString();
    }

}
