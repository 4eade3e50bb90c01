/*
 * Checks whether a date string is among a list of SortKey keys, normalizing the string first
 * according to mode.
 */
package app.model;

import app.data.HistoryManager;

import i.a.a.a.g.sort.SortKey;

import java.util.ArrayList;

public class DateStampChecker {

    /** 検索モードを表す値 */
    public interface Mode {

        final static int STAMP = 0;
        final static int POP_VALIDATE_HIT = 2;
    }

    /** 現在の検索モード */
    public int mode = Mode.STAMP;

    /** 対象の日付群 */
    public ArrayList<SortKey> dates = null;

    /** 日付のフォーマットを行うクラスインスタンス */
    public HistoryManager dateFormatter = null;

    /** 現在選択中のインデックス */
    public int selectedIndex = -1;

    /**
     * Requires dates to be set; an empty list gives false, and entries with a null key are
     * skipped.
     */
    public final boolean containsDate(String key) {

        if (dates.size() == 0) {
            return false;
        }

        String format = normalizeDate(key);
        for (int i = 0; i < dates.size(); i++) {

            if (dates.get(i).key == null) {
                continue;
            }

            if (dates.get(i).key.equals(format)) {
                return true;
            }
        }
        return false;
    }

    /**
     * スタンプの日付を正規化
     *  スラッシュを除去し、8桁を超える場合には8桁までに切り詰める
     * @param key
     * @return
     */
    public final String trimToEightDigits(String key) {

        // For "yyyy/mm/dd hh" the slashes go first, then only the first eight characters,
        // yyyymmdd, are kept.
        key = key.replaceAll("/", "");

        int size = key.length();
        if (size > 8) {
            return key.substring(0, 8);
        }

        return key;
    }

    /** Mode が POP_VALIDATE_HIT の場合、yyyy-mm-dd のような期日の文字列を
     *  yyyymmdd にフォーマットします。
     *
     * @param key
     * @return
     */
    public final String normalizeDate(String key) {

        // Only this mode changes the key: its first ten characters in the form yyyy-mm-dd become
        // yyyymmdd, so the key needs at least ten characters; any other mode returns it unchanged.
        if (mode == Mode.POP_VALIDATE_HIT) {

            String date = key.substring(0, 10);

            key = date.substring(0, 4) + date.substring(5, 7) + date.substring(8, 10);
        }

        return key;
    }
}
