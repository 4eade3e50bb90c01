package app.core;

/** Event class for broadcasting a boolean state. */
public class BooleanState {
  public final boolean enabled;

  public BooleanState(boolean b) {
    enabled = b;
  }

  /**
   * Yields the same state as new BooleanState(false).
   */
  public BooleanState() {
    enabled = false;
  }
}
