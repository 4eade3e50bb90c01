// Stand-in for the B-dash SDK's HTTP client type (com.dorronix.bdash.mobile.analytics.connect.
// ConnectClient); the B-dash SDK is not served by any registry. The app's code only names the
// type, as the parameter of IConnectResponse's callbacks, and calls none of its members; this
// stand-in sends nothing (Tracker logs its hits instead).
package com.dorronix.bdash.mobile.analytics.connect;

/**
 * One exchange with the B-dash server, as IConnectResponse reports it.
 */
public class ConnectClient {
}
