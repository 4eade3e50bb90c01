package app.core;

/** Event for toggling state. */
public class Toggle {
  public final boolean enabled;

  /**
   * The value is fixed here and cannot change after the event is posted.
   */
  public Toggle(boolean b) {
    enabled = b;
  }
}
