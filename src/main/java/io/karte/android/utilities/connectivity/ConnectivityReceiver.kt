/*
 * Broadcast receiver that works out whether the active network has connectivity and forwards the
 * answer to its ConnectivityObserver's listeners.
 */
package io.karte.android.utilities.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * [io.karte.android.utilities.connectivity.ConnectivityReceiver]
 */
internal class ConnectivityReceiver : BroadcastReceiver() {
    /**
     * Must be assigned before the first broadcast arrives; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var observer: ConnectivityObserver

    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context nothing is computed and no listener is told.
        context?.let {
            val available = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val connectivityManager =
                    it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                // Only INTERNET is checked, not validation. No active network or no capabilities
                // gives false.
                capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
            } else {
                val connectivityManager =
                    it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // A network that is still connecting already counts as available.
                connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
            }
            observer.notifyListeners(available)
        }
    }
}
