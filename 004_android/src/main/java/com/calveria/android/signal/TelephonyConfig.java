/*
 * Receives call state changes as an int state code.
 */
package com.calveria.android.signal;

public interface TelephonyConfig {
  void onCallStateChanged(int state);
}
