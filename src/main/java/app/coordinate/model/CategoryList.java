/*
 * Ordered list of GenreSelection entries, each built from four name strings. add appends, indexOf
 * finds the first entry whose four names all match, and replaceAll swaps in another list's
 * entries; get, size, isEmpty and toString read the same list.
 */
package app.coordinate.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class CategoryList {
    public ArrayList<GenreSelection> categories = new ArrayList<GenreSelection>();


    /**
     * The last two constructor arguments are always -1 for entries added here; no duplicate check
     * is made, so indexOf returns the earliest copy.
     */
    public void add(String all, String first, String second, String third) {
        GenreSelection par = new GenreSelection(all, first, second, third, -1, -1);
        categories.add(par);
    }
    public void replaceAll(CategoryList obj) {
        categories.clear();
        // addAll copies references, so both lists then share the same GenreSelection objects.
        categories.addAll(obj.categories);
    }

    public GenreSelection get(int position) {
        return categories.get(position);
    }

    public int indexOf(String all, String first, String second, String third) {
        int ret = -1;
        int size = categories.size();
        for (int i = 0; i < size; i ++) {
            GenreSelection par = categories.get(i);
            // TextUtils.equals treats two nulls as equal, so a null argument matches a null field.
            if (TextUtils.equals(par.mainName, all)) {
                if (TextUtils.equals(par.mainGenre, first)) {
                    if (TextUtils.equals(par.subName, second)) {
                        if (TextUtils.equals(par.subGenre, third)) {
                            ret = i;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    public boolean isEmpty() {
        return categories.isEmpty();
    }
    public int size() {
        return categories.size();
    }


    @Override public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("{");
        if (!categories.isEmpty()) {
            int size = categories.size();
            ret.append(",categories size=" + size);
            for (int i = 0; i < size; i ++) {
                ret.append("\n");
                GenreSelection category = categories.get(i);
                ret.append("[" + i + "]" + category.toString());
            }
            ret.append("\n");
        } else {
            ret.append(",categories empty");
        }
        ret.append("}");
        return ret.toString();
    }
}
