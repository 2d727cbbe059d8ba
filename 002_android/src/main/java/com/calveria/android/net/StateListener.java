/*
 * Receives ConfigLoader.LoadState values from whoever holds this listener.
 */
package com.calveria.android.net;

public interface StateListener {
  void notifyState(ConfigLoader.LoadState loadState);
}
