/*
 * Holds two lists of SortedEntry, A and B, each with a cursor, and adds options to the entry under
 * a cursor. A caller sets sizeA or sizeB to a one-based position and calls the matching ensure
 * method, which pads the list and moves the cursor; the append and current methods then act on the
 * entry at that cursor.
 */
package app.model;

import i.a.a.a.g.sort.SortedEntry;

import java.util.List;

/** 2つのリストのデータを保持するクラス
 */
public class ListPairHolder {

    /** A のリスト */
    public List<SortedEntry> listA = null;

    /** A のインデックス */
    public int indexA = -1;

    /** A のインデックス上限 */
    public int sizeA = 0;

    /** A のカウント */
    public int countA = 0;

    /** B のリスト */
    public List<SortedEntry> listB = null;

    /** B のインデックス */
    public int indexB = -1;

    /** B のインデックス上限 */
    public int sizeB = 0;

    /** B のカウント */
    public int countB = 0;

    /** 現在の B のステータスを取得
     * @return
     */
    public final SortedEntry.Option currentStatusB() {

        // Needs ensureListB to have run first so indexB is valid; returns the option at the
        // entry's selectedIndex.
        SortedEntry item = currentItemB();

        return item.getOption(item.selectedIndex);
    }

    /** 現在の A のステータスを取得
     * @return
     */
    public final SortedEntry.Option currentStatusA() {

        SortedEntry item = currentItemA();

        return item.getOption(item.selectedIndex);
    }

    /** B のエントリを現在のアイテムに追加 */
    public final void appendToListB() {

        SortedEntry checkIn = currentItemB();

        // The new option goes at the end of the list, and selectedIndex is raised by one along
        // with it.
        SortedEntry.Option option = checkIn.new Option();
        checkIn.options.add(option);
        checkIn.selectedIndex++;
    }

    /** A のエントリを現在のアイテムに追加 */
    public final void appendToListA() {

        SortedEntry sku = currentItemA();

        SortedEntry.Option option = sku.new Option();
        sku.options.add(option);
        sku.selectedIndex++;
    }

    /** 現在の B のアイテムを取得
     * @return
     */
    public final SortedEntry currentItemB() {

        return listB.get(indexB);
    }

    /** 現在の A のアイテムを取得
     * @return
     */
    public final SortedEntry currentItemA() {

        return listA.get(indexA);
    }

    /** B のリストを追加 */
    public final void ensureListB() {

        // sizeB works as a one-based position: with 1 entry and sizeB 3, indexB becomes 2 and two
        // entries are added; sizeB 0 gives indexB -1 and adds nothing.
        indexB = sizeB - 1;
        int size = listB.size();
        if (sizeB < size) {
            return;
        }

        for (int i = size; i < sizeB; i++) {

            SortedEntry checkIn = new SortedEntry();
            listB.add(checkIn);
        }
    }

    /** A のリストを追加 */
    public final void ensureListA() {

        // Same rule as ensureListB, applied to list A.
        indexA = sizeA - 1;
        int size = listA.size();
        if (sizeA < size) {
            return;
        }

        for (int i = size; i < sizeA; i++) {

            SortedEntry sort = new SortedEntry();
            listA.add(sort);
        }
    }

}
