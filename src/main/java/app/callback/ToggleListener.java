/*
 * Callback told, through a boolean, whether something is now open.
 */
package app.callback;

public interface ToggleListener {
    void onToggled(boolean open);
}
