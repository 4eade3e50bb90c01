/*
 * Callbacks that receive a ConnectClient when it connects, drops and finishes, plus a query asking
 * whether to abort.
 */
package com.dorronix.bdash.mobile.analytics.connect;

public interface IConnectResponse {

    void onConnect(ConnectClient client);

    void onConnectDropped(ConnectClient client);

    boolean isAbort();

    void onPostExecuteImpl(ConnectClient client, Throwable err);

}
