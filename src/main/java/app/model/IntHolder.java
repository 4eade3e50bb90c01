package app.model;

/** 数値ホルダークラス
 *  数値を保持する。
 */
public class IntHolder {

    /** 数値 */
    public int value;
}
