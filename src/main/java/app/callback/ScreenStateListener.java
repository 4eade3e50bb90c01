/*
 * Two-method contract: set a panel's visibility from a boolean, and reload.
 */
package app.callback;

public interface ScreenStateListener {
    void setPanelVisible(boolean visible);
    void reload();
}
