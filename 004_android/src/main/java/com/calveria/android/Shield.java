package com.calveria.android;

import androidx.annotation.Keep;

import java.util.Map;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * The Shield public interface for getting device intelligence.
 */
@Keep
public interface Shield {
  /**
   * Gives the session id of the currently initialised Shield instance.
   */
  @NotNull
  String getSessionId();

  /**
   * Sends the device signature.
   *
   * @param deviceId The unique Device ID.
   * @return Flow emitting the result.
   */
  @NotNull
  Flow<Result<String>> sendDeviceSignature(@NotNull String deviceId);

  void sendDeviceSignatureWithCallback(@NotNull String deviceId, @NotNull Callback<String> callback);

  /**
   * Sends custom attributes.
   *
   * @param deviceId   The unique Device ID.
   * @param attributes A map of string attributes.
   * @return Flow emitting the result.
   */
  @NotNull
  Flow<Result<String>> sendAttributes(@NotNull String deviceId, @NotNull Map<String, String> attributes);

  void sendAttributesWithCallback(@NotNull String deviceId,
                                   @NotNull Map<String, String> attributes, @NotNull Callback<String> callback);

  /**
   * Gives the device intelligence result for the last executed request.
   */
  @Nullable
  JSONObject getLatestDeviceResult();

  /**
   * Fires when a device intelligence result is received.
   */
  @NotNull
  Flow<Result<DeviceIntelligence>> onDeviceResult();
}
