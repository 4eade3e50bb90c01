/*
 * Single-method callback whose onBackPressed returns a boolean to its caller.
 */
package app.callback;

/**
 * backキーが押下された場合に呼ばれるリスナーです。
 */
public interface BackPressListener {
    boolean onBackPressed();
}
