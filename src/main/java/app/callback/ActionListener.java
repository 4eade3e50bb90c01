/*
 * Callback with one no-argument method, onAction, that returns nothing.
 */
package app.callback;

public interface ActionListener {
    void onAction();
}
