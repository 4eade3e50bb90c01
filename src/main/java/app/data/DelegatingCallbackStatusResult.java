/*
 * Forwards onError and onComplete to the wrapped callback when that callback is non-null.
 * onComplete first casts info to StatusResult, so any other non-null type throws
 * ClassCastException before the delegate is reached.
 */
package app.data;

import app.coordinate.model.StatusResult;
import app.data.ContentRepository.ResultCallback2;

public class DelegatingCallbackStatusResult implements ResultCallback2 {
  
  public final ResultCallback2 delegate;
  public DelegatingCallbackStatusResult(CartSession sess,final ResultCallback2 delegate) {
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
    String message = "onCompletion info=" + (StatusResult) info;
  
    if (delegate != null) {
      delegate.onComplete(info);
    }
  }
}
