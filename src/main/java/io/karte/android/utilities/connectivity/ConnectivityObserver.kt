/*
 * Tracks whether any network with internet capability is present and pushes that true/false state
 * to registered listeners. The constructor registers a callback with the system connectivity
 * service. The callback keeps its own set of matching networks and calls notifyListeners on each
 * change, which ConnectivityReceiver also calls directly.
 */
package io.karte.android.utilities.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

/**
 * [io.karte.android.utilities.connectivity.ConnectivityObserver]
 *
 * @access public
 */
internal class ConnectivityObserver(val context: Context) {
    val listeners: MutableSet<(Boolean) -> Unit> = mutableSetOf()
    /**
     * Declared before the init block, so it is already assigned when init registers it.
     * Availability means the set is not empty: with two networks tracked, losing one still reports
     * true.
     */
    var networkCallback = object : ConnectivityManager.NetworkCallback() {
        private val networks: MutableSet<Network> = mutableSetOf()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            networks.add(network)
            notifyListeners(networks.isNotEmpty())
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            networks.remove(network)
            notifyListeners(networks.isNotEmpty())
        }
    }

    init {
        val networkRequestBuilder = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The check is strictly greater than M, so validation is only required from the release
        // after M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        val networkRequest = networkRequestBuilder.build()
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    /**
     * notifyListeners
     *
     * @access internal
     * @param available [Boolean]
     * @return
     */
    internal fun notifyListeners(available: Boolean) {
        // Each listener gets the same value in insertion order. A listener added later gets no
        // replay of the last state.
        listeners.forEach { listener ->
            listener(available)
        }
    }
}
