/*
 * Plain holder for four nullable strings describing one item.
 */
package app.data2;

public class ItemInfo {
    public String name = null;
    public String url = null;
    public String label = null;
    public String text = null;
    
    public ItemInfo() {
    	
    }
}
