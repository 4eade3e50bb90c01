/*
 * Three category constants, each holding a fixed code string in its public code field.
 */
package app.coordinate.model;

/**
 * カテゴリーのタイプを定義する
 */
public enum CategoryType {
    MENS("1010"),
    WOMENS("1020"),
    LIFESYTLE("1030");


    public String code;

    CategoryType(String code) {
        this.code = code;
    }
}
