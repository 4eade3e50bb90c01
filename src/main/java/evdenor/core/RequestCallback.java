package evdenor.core;

/**
 * Provides callbacks for failure/success network requests.
 */
public interface RequestCallback {
  /**
   * BatchSyncManager clears its sync flags in both callbacks.
   */
  void onFailure(String reason);

  void onSuccess(String response);
}
