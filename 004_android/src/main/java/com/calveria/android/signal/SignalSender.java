package com.calveria.android.signal;

import org.jetbrains.annotations.NotNull;

/**
 * The interface used to sign data.
 */
public interface SignalSender {
  /**
   * Signs the provided data.
   * @param sessionId Session ID.
   * @param deviceId Unique device ID.
   * @param data Data to sign.
   * @return Signed data in the string format.
   */
  @NotNull String sign(@NotNull String sessionId, @NotNull String deviceId, @NotNull String data);

  /**
   * Resets the signer.
   */
  void reset();
}
