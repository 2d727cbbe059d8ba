/*
 * Callback that receives an HttpConnector.ConnectionState value through notifyState.
 */
package com.calveria.android.network;

public interface StateListener {
    void notifyState(HttpConnector.ConnectionState state);
}
