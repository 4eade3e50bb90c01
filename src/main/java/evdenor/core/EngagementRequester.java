/*
 * Engagement request that logs each result and passes it on to every registered callback in list
 * order; connectivity changes are ignored.
 */
package evdenor.core;

import java.util.List;

public class EngagementRequester extends BaseRequest {
  /**
   * While this is null, results are only logged.
   */
  public List<RequestCallback> callbacks;
  public static EngagementRequester instance;
  public EngagementRequester() {
  }

  @Override
  public void onConnectivityChanged(boolean isConnected) {
  }

  @Override
  public void onSuccess(String message) {
    PushLog.debug("PIOEngReqM oS " + message);
    if (this.callbacks != null) {
      for (RequestCallback callback : this.callbacks) {
        callback.onSuccess(message);
      }
    }
  }

  @Override
  public void onFailure(String error) {
    PushLog.warn("PIOEngReqM oF " + error);
    if (this.callbacks != null) {
      for (RequestCallback callback : this.callbacks) {
        callback.onFailure(error);
      }
    }
  }
}
