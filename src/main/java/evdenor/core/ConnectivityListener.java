package evdenor.core;

/**
 * Provides connectivity state of the network to listeners.
 */

public interface ConnectivityListener {

  /**
   * @param connected True if any type of internet is available.
   */
  void onConnectivityChanged(boolean connected);
}
