/*
 * Reports whether any network is connected or connecting by checking every network the
 * ConnectivityManager lists. Context must be set beforehand; without it a warning is logged and
 * false returned. The listeners list is kept here but is not read by this method.
 */
package evdenor.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import text.LogFormat;

/**
 * Checks the network connectivity status of the app.
 */
public enum NetworkStatus {
  INSTANCE;

  public Context context;
  public List<ConnectivityListener> listeners = new ArrayList<>();

  public boolean isNetworkAvailable(){
    boolean currentNetworkStatus = false;
    if(context == null) {
      PushLog.warn("PIOCM hIC Context missing.. call init");
      return false;
    }
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    Network[] networks = connectivityManager.getAllNetworks();
    if (networks != null) {
      // Stops at the first network whose info is connected or connecting; with Wi-Fi down and
      // mobile connecting, the result is true. Networks with null info are skipped.
      for (Network network : networks) {
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
        if (networkInfo != null) {
          PushLog.verbose(LogFormat.newBuilder("PIOCM hIC network: ")
              .append(networkInfo.toString()).toString());
          if (networkInfo.isConnectedOrConnecting()) {
            currentNetworkStatus = true;
            break;
          }
        }
      }
    }
    PushLog.verbose(LogFormat.concat("PIOCM hIC ", currentNetworkStatus));
    return currentNetworkStatus;
  }
}
