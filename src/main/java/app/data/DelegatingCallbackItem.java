/*
 * Forwards onError and onComplete to the wrapped callback when that callback is non-null.
 * onComplete first casts info to StatusListResponse, so any other non-null type throws
 * ClassCastException before forwarding.
 */
package app.data;

import app.coordinate.model.StatusListResponse;
import app.data.ContentRepository.ResultCallback2;

public class DelegatingCallbackItem implements ResultCallback2 {

  public final ResultCallback2 delegate;
  public DelegatingCallbackItem(CartSession sess, ResultCallback2 delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onError() {
    if (delegate != null) {
      delegate.onError();
    }
  }

  @Override
  public void onComplete(Object info) {
    String message = "onCompletion info=" + (StatusListResponse) info;

    if (delegate != null) {
      delegate.onComplete(info);
    }
  }
}
