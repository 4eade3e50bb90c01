/*
 * Holds a public map from a result's target ID to its ResultCallback2, plus a static instance slot
 * that nothing in this class assigns.
 */
package app.data;

import app.data.ContentRepository.ResultCallback2;

import java.util.HashMap;

public class CallbackRegistry {

  public static CallbackRegistry instance = null;

  //------------------------------------------------------------------------------------------------
  /**
   * 取得結果の対象IDをキーにしたコールバック.
   */
  public HashMap<String, ResultCallback2> callbacks = new HashMap<>();

  @Override
  public void finalize() throws Throwable {
    super.finalize();
  }
}
