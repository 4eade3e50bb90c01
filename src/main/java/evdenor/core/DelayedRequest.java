package evdenor.core;

/**
 * Task that sends the pending registration request to the api connector service.
 */
public class DelayedRequest implements Runnable {
  public final RegistrationRequest request;

  public DelayedRequest(RegistrationRequest registrationRequest) {
    this.request = registrationRequest;
  }

  @Override
  public void run() {
    // params are read when run, not when posted. The default lock is BaseRequest.class, shared by
    // all such requests.
    synchronized(this.request.lock) {
      this.request.send(this.request.params);
    }
  }
}
