/*
 * Callback with one no-argument method, onRefresh, returning nothing.
 */
package app.callback;

public interface RefreshListener {
    void onRefresh();
}
