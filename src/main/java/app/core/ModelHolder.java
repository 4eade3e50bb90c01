package app.core;

import app.coordinate.model.Staff;

/** Event carrying a model instance */
public class ModelHolder {
  public final Staff model;

  /**
   * The reference is fixed at construction and may be null.
   */
  public ModelHolder(Staff s) {
    model = s;
  }
}
