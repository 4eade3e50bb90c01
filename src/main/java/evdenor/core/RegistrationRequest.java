/*
 * Registration request that keeps its pending params until a result arrives. It sends them again
 * on a connectivity change and passes results to callback.
 */
package evdenor.core;

import java.util.Map;

public final class RegistrationRequest extends BaseRequest {

  public RequestCallback callback;
  public Map<String, String> params;
  /**
   * The class object is the same for every instance, so DelayedRequest runs on any instance are
   * serialized on it.
   */
  public Object lock = BaseRequest.class;
  public static RegistrationRequest instance;

  @Override
  public void onSuccess(String result) {
    PushLog.debug("PIORegReqM oS " + result);
    // Clearing params stops onConnectivityChanged from resending a finished request.
    this.params = null;
    deliver(true, result);
  }

  public final void deliver(boolean isSuccess, String result) {
    if (this.callback != null) {
      if (isSuccess) {
        this.callback.onSuccess(result);
      } else {
        this.callback.onFailure(result);
      }
    }
  }

  @Override
  public void onFailure(String error) {
    PushLog.error("PIORegReqM oF " + error);
    // A no-network failure from send also lands here, so the params are dropped and no resend
    // follows.
    this.params = null;
    if (this.callback != null) {
      this.callback.onFailure(error);
    }
  }

  @Override
  public void onConnectivityChanged(boolean isConnected) {
    // Any change, connected or not, triggers a resend while params remain.
    if (this.params != null && !this.params.isEmpty()) {
      send(this.params);
    }
  }
}
